package com.pollfish.overlay;

/**
 * After the edu view of SHOW_EDU_SLIDE closed: the panel opens.
 */
final class AfterEduSlideRunnable implements Runnable {

	final Survey survey;

	AfterEduSlideRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// This is the same call ShowSlideRunnable makes; here the edu view simply came first.
		survey.showPanel();
	}
}
