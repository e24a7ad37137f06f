package com.pollfish.overlay;

/**
 * Ends the indicator's fade-in (the 4.1.2 path, which has no animation listener): turns the
 * button's sound back on and makes it open the panel again.
 */
final class IndicatorFadeInRunnable implements Runnable {

	final Survey survey;

	IndicatorFadeInRunnable(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void run() {
		// Both steps undo the muted, inactive state in which the fade-in started.
		survey.indicatorButton.setSoundEffectsEnabled(true);
		survey.setIndicatorClickListener();
	}
}
