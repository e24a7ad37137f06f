package com.pollfish.overlay;

/**
 * SHOW_SLIDE display mode: the panel opens directly.
 */
final class ShowSlideRunnable implements Runnable {

	final Survey survey;

	ShowSlideRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// No edu view comes first: the panel opens at once.
		survey.showPanel();
	}
}
