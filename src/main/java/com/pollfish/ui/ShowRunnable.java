package com.pollfish.ui;

import android.view.View;

/**
 * Shows the scroll-down hint of a {@link SurveyScrollView} when its content is taller than the
 * view, i.e. when there is something below to scroll to.
 */
final class ShowRunnable implements Runnable {
    final SurveyScrollView scrollView;

    ShowRunnable(SurveyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        View content = scrollView.getChildAt(0);
        // No child, or content that is not taller than the view, leaves the hint hidden. Heights
        // are 0 before the first layout.
        if (content != null && content.getHeight() > scrollView.getHeight()) {
            scrollView.showBackground();
        }
    }
}
