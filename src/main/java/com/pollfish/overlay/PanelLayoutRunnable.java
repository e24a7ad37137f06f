package com.pollfish.overlay;

/**
 * Fills the panel once it is attached: the reward intro of a survey or the award screen.
 */
final class PanelLayoutRunnable implements Runnable {

	final Survey survey;

	PanelLayoutRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// Posted, so the panel is filled only after it has been attached.
		survey.panel.startSurvey();
	}
}
