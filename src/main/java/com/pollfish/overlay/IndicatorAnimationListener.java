/*
 * Re-enables the indicator button's click sound once its slide-in animation ends, then posts an
 * IndicatorAnimationEndRunnable on a Handler bound to the calling thread's looper; the start and
 * repeat callbacks do nothing.
 */
package com.pollfish.overlay;

import android.os.Handler;
import android.view.animation.Animation;

final class IndicatorAnimationListener implements Animation.AnimationListener {
	
	final Survey survey;

	IndicatorAnimationListener(Survey surv) {
		this.survey = surv;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Animation has finished making the indicator visible
		survey.indicatorButton.setSoundEffectsEnabled(true);

		new Handler().post(new IndicatorAnimationEndRunnable(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
