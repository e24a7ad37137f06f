package com.pollfish.sync;

/**
 * Tells the survey service that the panel was opened for the survey (surveyId; 0 for an award).
 * The answer is not used.
 */
public final class SurveyFetchTask extends ServiceTask {

	public SurveyFetchTask(final String deviceId, final int surveyId, final boolean testMode, final String apiKey) {
		// For an award surveyId is 0, which is sent as s_id=0.
		super("http://ws.survey-host.example/v1/device/survey/opened", apiKey, deviceId,
				"s_id", String.valueOf(surveyId), "debug", String.valueOf(testMode));
	}
}
