package com.pollfish.ui;

import android.view.View;

/**
 * The bottom Close button of the panel. Like the back key, it closes a started survey as the
 * user's response (the indicator does not come back) and anything else as a plain close.
 */
final class ButtonClickListener implements View.OnClickListener {
    final SurveyPanel owner;

    ButtonClickListener(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Before the survey has started this is a plain close, so the indicator can come back.
        owner.closePanel(owner.isSurveyStarted());
    }
}
