package com.pollfish.sync;

/**
 * Tells the survey service that the survey of the competition compId was finished or closed. The
 * answer is not used.
 */
public final class CompleteSurveyTask extends ServiceTask {

	public CompleteSurveyTask(final String deviceId, final int compId, final boolean testMode, final String apiKey) {
		// The survey is named by comp_id here, not by the s_id that the opened and details calls
		// send.
		super("http://ws.survey-host.example/v1/device/survey/completed", apiKey, deviceId,
				"comp_id", String.valueOf(compId), "debug", String.valueOf(testMode));
	}
}
