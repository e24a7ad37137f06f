/*
 * Handles taps on the visible indicator: opens the Survey's panel for an award or for a survey
 * with at least one question, and otherwise just hides the indicator.
 */
package com.pollfish.overlay;

import android.view.View;

import com.pollfish.constants.SurveyType;

final class IndicatorClickListener implements View.OnClickListener {
	
	final Survey survey;

	IndicatorClickListener(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void onClick(View view) {
		if (survey.indicatorButton.getVisibility() == View.VISIBLE) {
			Boolean opensPanel = false;

			if (survey.panel != null && survey.controller != null) {
				if (survey.controller.getType() == SurveyType.SURVEY) {
					// A survey with no questions, or a missing panel or controller, falls through
					// to hideIndicator below.
					if (survey.controller.getSurvey().getQuestions().size() > 0) {
						opensPanel = true;
					} else {
						opensPanel = false;
					}
				} else if (survey.controller.getType() == SurveyType.AWARD) {
					opensPanel = true;
				}

				if (opensPanel) {
					// SHOW SURVEY
					survey.showPanel();
					// showPanel hides the indicator itself; hiding it again would reset PANEL to NOTHING.
					return;
				}
			}
			survey.hideIndicator();
		}
	}
}
