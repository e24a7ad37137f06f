package com.pollfish.overlay;

import android.view.View;

/**
 * Takes the taps on the panel itself, so they do not reach the backdrop and close it.
 */
final class PanelClickListener implements View.OnClickListener {

	final Survey survey;

	PanelClickListener(Survey surv) {
		this.survey = surv;
	}

	/**
	 * The listener makes the panel take its taps, so they never reach the backdrop behind it.
	 */
	@Override
	public final void onClick(View view) {
	}
}
