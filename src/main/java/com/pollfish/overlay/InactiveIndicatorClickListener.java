package com.pollfish.overlay;

import android.view.View;

/**
 * Listener of the hidden indicator: taps on the invisible button do nothing.
 */
final class InactiveIndicatorClickListener implements View.OnClickListener {

	final Survey survey;

	InactiveIndicatorClickListener(Survey surv) {
		this.survey = surv;
	}

	/**
	 * Empty, so in this state taps neither open the panel nor reach anything else.
	 */
	@Override
	public final void onClick(View view) {
	}
}
