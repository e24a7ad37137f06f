package com.pollfish.overlay;

/**
 * Runs after the indicator's slide-in: the indicator opens the panel again (hideIndicator had
 * installed the inactive listener).
 */
final class IndicatorAnimationEndRunnable implements Runnable {

	final IndicatorAnimationListener listener;

	IndicatorAnimationEndRunnable(IndicatorAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Until this runs the indicator keeps the inactive listener, so a tap during the slide-in
		// does nothing.
		listener.survey.setIndicatorClickListener();
	}
}
