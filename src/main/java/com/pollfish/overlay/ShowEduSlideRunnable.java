package com.pollfish.overlay;

/**
 * SHOW_EDU_SLIDE display mode: the edu view appears first; hideEdu then opens the panel.
 */
final class ShowEduSlideRunnable implements Runnable {

	final Survey survey;

	ShowEduSlideRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// Identical to ShowEduRunnable here; the panel comes afterwards, from hideEdu.
		survey.showEdu();
	}
}
