package com.pollfish.sync;

/**
 * Claims the award of the competition compId for this device. The answer is not used.
 */
public final class ClaimRewardTask extends ServiceTask {

	public ClaimRewardTask(final String deviceId, final int compId, final boolean testMode, final String apiKey) {
		// comp_id and debug follow api_key and device_id, and the task appends time last.
		super("http://ws.survey-host.example/v1/device/award/claim", apiKey, deviceId,
				"comp_id", String.valueOf(compId), "debug", String.valueOf(testMode));
	}
}
