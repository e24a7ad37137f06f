package com.pollfish.main;

import com.pollfish.interfaces.RenderCallback;
import com.pollfish.overlay.Survey;

/**
 * Keeps the rendered overlay for PollFish.show() and shows it the way its display mode asks.
 */
final class OverlayRenderCallback implements RenderCallback {

    @Override
    public final void onRendered(Survey overlay) {
        PollFish.overlay = overlay;
        overlay.showByDisplayMode(true);
    }
}
