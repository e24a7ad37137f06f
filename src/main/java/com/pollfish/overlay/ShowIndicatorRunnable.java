package com.pollfish.overlay;

/**
 * DO_NOTHING display mode: only the indicator appears.
 */
final class ShowIndicatorRunnable implements Runnable {

	final Survey survey;

	ShowIndicatorRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// AfterEduIndicatorRunnable makes the same call once the edu view closes.
		survey.showIndicator(0);
	}
}
