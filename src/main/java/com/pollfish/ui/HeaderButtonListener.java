package com.pollfish.ui;

import android.view.View;

/**
 * The X of the header. On the intro (noshow) the survey has not started and the panel closes as a
 * plain close; on the question and end screens it closes as the user's response.
 */
final class HeaderButtonListener implements View.OnClickListener {
    final SurveyPanel owner;
    final boolean noshow;

    HeaderButtonListener(SurveyPanel owner, boolean noshow) {
        this.owner = owner;
        this.noshow = noshow;
    }

    @Override
    public final void onClick(View v) {
        // noshow is fixed when the header is built, so each header needs its own listener.
        owner.closePanel(!noshow);
    }
}
