package com.pollfish.overlay;

import android.view.View;

/**
 * A tap outside the edu view dismisses it, like the back key.
 */
final class EduBackdropClickListener implements View.OnClickListener {

	final Survey survey;

	EduBackdropClickListener(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void onClick(View view) {
		// hideEdu then runs the follow-up step of the current display mode.
		survey.hideEdu();
	}
}
