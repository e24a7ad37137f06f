package com.pollfish.g;

import android.app.Activity;
import android.view.View;

import com.pollfish.constants.Position;
import com.pollfish.overlay.Survey;

/**
 * Builds the overlay for the activity, on the context of the host view.
 */
final class a {
	private final Activity a;
	private final View b;
	private final Position c;
	private final int d;

	a(Activity activity, View hostView, Position position, int offset) {
		this.a = activity;
		this.b = hostView;
		this.c = position;
		this.d = offset;
	}

	/**
	 * Returns the new overlay, or null when it cannot be built.
	 */
	final Survey a() {
		try {
			return new Survey(a, b.getContext(), c, d);
		} catch (Exception e) {
			return null;
		}
	}
}
