package com.pollfish.main;

import com.pollfish.interfaces.RenderCallback;
import com.pollfish.overlay.Survey;

/**
 * Keeps the rendered overlay for PollFish.show() and shows it the way its display mode asks. An
 * overlay that a later init took off the window (OverlayAttacher.stopOverlays cleared its can-show
 * flag) is left alone.
 */
final class OverlayRenderCallback implements RenderCallback {

    @Override
    public final void onRendered(Survey overlay) {
        // A stopped overlay is neither kept nor shown, so show() keeps acting on the previous one.
        if (overlay.canShowSurvey()) {
            PollFish.overlay = overlay;
            // True here; PollFish.show passes false.
            overlay.showByDisplayMode(true);
        }
    }
}
