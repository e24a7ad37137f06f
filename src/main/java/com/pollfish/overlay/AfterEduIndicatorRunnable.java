package com.pollfish.overlay;

/**
 * After the edu view of SHOW_EDU closed: the indicator appears.
 */
final class AfterEduIndicatorRunnable implements Runnable {

	final Survey survey;

	AfterEduIndicatorRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// This is the same call ShowIndicatorRunnable makes, so both modes end with the same
		// indicator.
		survey.showIndicator(0);
	}
}
