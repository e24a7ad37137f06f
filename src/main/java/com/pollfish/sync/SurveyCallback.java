package com.pollfish.sync;

import com.pollfish.survey.Survey;

/**
 * Receives the survey that SurveyParser built, with its images downloaded. It is called on the UI
 * thread.
 */
public interface SurveyCallback {

	void onSurveyParsed(Survey survey);
}
