package com.pollfish.sync;

/**
 * Sends the winner's email with the poll key to the URL it is given (through {@link ServiceUrl}
 * when that names one of the service hosts). The answer is not used.
 */
public final class EmailSubmitTask extends ServiceTask {

	public EmailSubmitTask(final String pollKey, final String url, final String email, final String deviceId, final String apiKey) {
		// Unlike the other tasks, no debug field is sent: only poll_key and email follow
		// device_id.
		super(url, apiKey, deviceId, "poll_key", pollKey, "email", email);
	}
}
