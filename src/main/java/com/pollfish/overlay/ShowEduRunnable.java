package com.pollfish.overlay;

/**
 * SHOW_EDU display mode: the edu view appears first; hideEdu then brings the indicator.
 */
final class ShowEduRunnable implements Runnable {

	final Survey survey;

	ShowEduRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// This is the same call ShowEduSlideRunnable makes; the modes differ only in what hideEdu
		// does next.
		survey.showEdu();
	}
}
