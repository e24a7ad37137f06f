package com.pollfish.overlay;

import android.view.View;

import com.pollfish.constants.SurveyType;

/**
 * A tap outside the panel closes it, with the same flag as the back key (onKeyDown): true only
 * for a survey that has started.
 */
final class PanelBackdropClickListener implements View.OnClickListener {

	final Survey survey;

	PanelBackdropClickListener(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void onClick(View view) {
		// An award, or a survey that has not started, closes with false.
		survey.panel.close(survey.controller.getType() == SurveyType.SURVEY && survey.panel.isSurveyStarted());
	}
}
