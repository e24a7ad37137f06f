package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;
import com.pollfish.g.OverlayInitializer;
import com.pollfish.overlay.Survey;
import com.pollfish.utils.DisplayUtils;

/**
 * Entry point of the SDK. init stores the API key and builds the overlay on the activity; the
 * overlay then registers the device and fetches the survey or award, and shows it once rendered.
 */
public final class PollFish {

    /** The last overlay that rendered its data; show() acts on it. */
    static Survey overlay = null;

    private PollFish() {
    }

    /**
     * Starts the SDK on the activity.
     *
     * @param activity the host activity
     * @param apiKey   the key sent with every request (kept as the "API_KEY" preference)
     * @param position the corner of the indicator
     * @param offset   the indicator's distance in dp from the top or bottom edge
     */
    public static void init(final Activity activity, final String apiKey, final Position position, final int offset) {
        // The key is stored before the overlay is built, so the requests of the new overlay find
        // it.
        DisplayUtils.setPreference(activity, "API_KEY", apiKey);
        // The initializer posts its work to a view's queue, so init returns before the overlay
        // exists; the posted runnable keeps the object alive.
        new OverlayInitializer(activity, position, offset, true, new OverlayRenderCallback());
    }

    /**
     * Shows the indicator of the existing overlay again, if nothing else is showing. It never
     * builds an overlay: OverlayInitializer calls it while it is building one.
     */
    public static void show() {
        // overlay is null until one renders with its can-show flag set, so an early call does
        // nothing.
        if (overlay != null) {
            overlay.showByDisplayMode(false);
        }
    }
}
