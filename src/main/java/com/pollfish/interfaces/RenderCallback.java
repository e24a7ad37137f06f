package com.pollfish.interfaces;

import com.pollfish.overlay.Survey;

/**
 * Told when the overlay has built its views from the received data.
 */
public interface RenderCallback {
    /**
     * The overlay passed in may already be barred from showing; OverlayRenderCallback checks this.
     */
    void onRendered(Survey overlay);
}
