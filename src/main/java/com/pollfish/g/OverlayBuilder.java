package com.pollfish.g;

import android.app.Activity;
import android.view.View;

import com.pollfish.constants.Position;
import com.pollfish.overlay.Survey;

/**
 * Builds the overlay for the activity, on the context of the host view.
 */
final class OverlayBuilder {
	private final Activity activity;
	private final View hostView;
	private final Position position;
	private final int offset;

	OverlayBuilder(Activity activity, View hostView, Position position, int offset) {
		this.activity = activity;
		this.hostView = hostView;
		this.position = position;
		this.offset = offset;
	}

	/**
	 * Returns the new overlay, or null when it cannot be built.
	 */
	final Survey build() {
		try {
			// The overlay gets the host view's context, which is not necessarily the activity
			// itself.
			return new Survey(activity, hostView.getContext(), position, offset);
		} catch (Exception e) {
			// Any failure while building gives null, and every caller checks for null before use.
			return null;
		}
	}
}
