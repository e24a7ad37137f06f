package com.pollfish.g;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.overlay.Survey;
import com.pollfish.survey.SurveyAnswers;
import com.pollfish.utils.DisplayUtils;

/**
 * Attaches the overlay to the window and starts its data flow, cleans up the overlays of an
 * earlier run, and reads the display size.
 */
final class OverlayAttacher {
	/**
	 * PollFish.init takes no debug flag, so the SDK runs in production mode: failed answers are
	 * queued and completions are reported.
	 */
	private static final boolean debug = false;

	/**
	 * The class has only static helpers and is never instantiated.
	 */
	private OverlayAttacher() {
	}

	/**
	 * Stops the overlays in the parent from being shown by a queue flush that ends later.
	 */
	static void stopOverlays(ViewGroup parent) {
		// This only clears the flag; the views stay in the parent until removeOverlays runs.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof Survey) {
				((Survey) child).setCanShowSurvey(false);
			}
		}
	}

	/**
	 * Removes the overlays from the parent.
	 */
	static void removeOverlays(ViewGroup parent) {
		// The loop walks backwards so that a removal does not shift the children still to be
		// checked.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof Survey) {
				parent.removeViewAt(i);
			}
		}
	}

	/**
	 * Display size: x is the width, y the height.
	 */
	static Point getDisplaySize(Activity activity) {
		return DisplayUtils.getScreenSize(activity);
	}

	/**
	 * Adds the overlay over the whole window, then sends the queued answers, or when there are
	 * none registers the device, which fetches the survey. animate is not needed here: the
	 * overlay is empty until its data arrives, and its views animate themselves when shown.
	 */
	static void attach(Activity activity, Survey overlay, boolean animate) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// MATCH_PARENT on the decor view makes the overlay cover the whole window.
		decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// sendQueued answers false when nothing was sent, and only then is the device registered.
		if (!SurveyAnswers.sendQueued(activity, overlay, debug)) {
			DisplayUtils.showSurvey(activity, overlay, debug);
		}
	}
}
