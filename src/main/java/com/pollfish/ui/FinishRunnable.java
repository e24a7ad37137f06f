package com.pollfish.ui;

/**
 * Runs after the last answer: shows the end screen (the reward block and the end message), whose
 * Continue button closes the panel.
 */
final class FinishRunnable implements Runnable {
    final SurveyPanel owner;

    FinishRunnable(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Unlike CloseRunnable, this does not close the panel; it stays open until Continue is
        // pressed.
        owner.showAward(false);
    }
}
