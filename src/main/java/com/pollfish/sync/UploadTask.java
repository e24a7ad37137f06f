package com.pollfish.sync;

/**
 * Tells the survey service that the description and terms of the survey were opened. The answer
 * is not used.
 */
public final class UploadTask extends ServiceTask {

	public UploadTask(final String deviceId, final int surveyId, final boolean testMode, final String apiKey) {
		// Same fields as SurveyFetchTask; only the path, details instead of opened, tells the two
		// events apart.
		super("http://ws.survey-host.example/v1/device/survey/details", apiKey, deviceId,
				"s_id", String.valueOf(surveyId), "debug", String.valueOf(testMode));
	}
}
