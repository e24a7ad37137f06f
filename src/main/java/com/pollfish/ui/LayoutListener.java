package com.pollfish.ui;

import android.view.ViewTreeObserver;

/**
 * Runs once after the first layout of the question screen: from then on the survey counts as
 * started.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SurveyPanel owner;

    LayoutListener(SurveyPanel owner) {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {
        // Removed first, so the flag is set on the first layout only and later layouts skip it.
        owner.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        owner.questionsLoaded = true;
    }
}
