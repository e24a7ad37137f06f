package com.pollfish.ui;

/**
 * Closes the panel after the survey; the survey is then reported complete.
 */
final class CloseRunnable implements Runnable {
    final SurveyPanel owner;

    CloseRunnable(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.closePanel(false);
    }
}
