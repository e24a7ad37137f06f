package com.pollfish.ui;

/**
 * Closes the panel after the survey as the user's response: the survey is reported complete and
 * the indicator does not come back.
 */
final class CloseRunnable implements Runnable {
    final SurveyPanel owner;

    CloseRunnable(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // true makes this count as the user's response, unlike a plain close with false.
        owner.closePanel(true);
    }
}
