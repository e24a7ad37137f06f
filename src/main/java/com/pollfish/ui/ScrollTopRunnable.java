package com.pollfish.ui;

import android.widget.ScrollView;

/**
 * Scrolls the question area back to its top.
 */
final class ScrollTopRunnable implements Runnable {
    final SurveyPanel owner;

    ScrollTopRunnable(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs as a posted task, so it acts on the layout that exists when the task runs.
        owner.scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
