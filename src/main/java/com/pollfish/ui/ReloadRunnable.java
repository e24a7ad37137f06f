package com.pollfish.ui;

/**
 * Tries again to show the current question, which was not there yet.
 */
final class ReloadRunnable implements Runnable {
    final SurveyPanel owner;

    ReloadRunnable(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Same call as NextQuestionRunnable, posted when the question was not ready yet.
        owner.refreshSurvey();
    }
}
