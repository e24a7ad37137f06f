package com.pollfish.overlay;

import android.view.View;

/**
 * Click listener set on every {@link com.pollfish.ui.MultichoiceButton} of an {@link OptionsLayout}.
 * Rectangles are picked together and sent with the Submit button, so a click only redraws the
 * layout: the button has already toggled its own checked state on touch.
 */
final class RectangleClickListener implements View.OnClickListener {
	final OptionsLayout parent;

    RectangleClickListener(OptionsLayout p){
        parent = p;
    }

    @Override
    public final void onClick(View v) {
        // Nothing is sent from here; rectangle picks reach the listener only through Submit.
        parent.invalidate();
    }
}
