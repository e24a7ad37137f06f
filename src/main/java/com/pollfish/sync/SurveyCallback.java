package com.pollfish.sync;

import com.pollfish.survey.Survey;

/**
 * Receives the survey that SurveyParser built, with its images downloaded, or null when the JSON
 * could not be parsed. It is called on the UI thread.
 */
public interface SurveyCallback {

	/**
	 * ResultCallback implements this and passes the value, null included, on to the overlay.
	 */
	void onSurveyParsed(Survey survey);
}
