package com.pollfish.ui;

/**
 * Shows the question that the last answer leads to.
 */
final class NextQuestionRunnable implements Runnable {
    final SurveyPanel owner;

    NextQuestionRunnable(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Same call as ReloadRunnable; the two differ only in when they are posted.
        owner.refreshSurvey();
    }
}
