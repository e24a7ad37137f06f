/*
 * A ScrollView that keeps a BackgroundView shown until the scroll nears the content's end and
 * hides it there; backgroundShown makes show and hide act only on a change. resetShowTimer, also
 * run by the constructor, hides the view and reschedules showRunnable 1000 ms later, replacing any
 * pending post. onClick starts the background's pulse.
 */
package com.pollfish.ui;

import android.content.Context;
import android.widget.ScrollView;

import com.pollfish.utils.DisplayUtils;
import com.pollfish.interfaces.ClickListener;

public final class SurveyScrollView extends ScrollView implements ClickListener {
	
	private boolean backgroundShown = true;
	
	final void showBackground() {
		if(!backgroundShown && !suppressShow) {
			backgroundShown = true;
			backgroundView.show();
		}
	}
	
	float bottomMargin = 0;
	
	private final BackgroundView backgroundView;
			
	Runnable showRunnable = new ShowRunnable(this);
	
	public SurveyScrollView(Context context, BackgroundView backgroundView) {
			super(context);
			this.backgroundView = backgroundView;
			this.resetShowTimer();
			
			bottomMargin = DisplayUtils.dpToPx(28.0f, context);
	}

	public final void resetShowTimer() {
		this.hideBackground();
		removeCallbacks(showRunnable);
		postDelayed(showRunnable, 1000);
	}
	
	public final void hideBackground() {
		if(backgroundShown) {
			backgroundShown = false;
			backgroundView.hide();
		}
	}
	
	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height  = this.getHeight();
		// Threshold is child height less viewport height, child vertical padding and 28 dp; child
		// 1000, viewport 600, no padding and a 56 px margin give 344.
		float maxScrollPosMarginLeft = getChildAt(0).getHeight() - height - (getChildAt(0).getPaddingTop() + getChildAt(0).getPaddingBottom());
		maxScrollPosMarginLeft -= bottomMargin;
		
		if(getScrollY() >= maxScrollPosMarginLeft) hideBackground();
		else showBackground();
	}

	private static boolean suppressShow = false;

	@Override
	public final void onClick() {
		backgroundView.startPulse();
	}
}
