package com.pollfish.constants;

/**
 * How the survey first appears: only the indicator, the edu view then the indicator, the edu
 * view then the panel, or the panel directly.
 */
public enum DisplayMode {
    /**
     * fromValue maps by explicit case, so reordering these constants does not change the mapping.
     */
    DO_NOTHING, SHOW_EDU, SHOW_EDU_SLIDE, SHOW_SLIDE;

    /**
     * Maps the "intrusion" value of the survey JSON: 0 to 3 in declaration order, anything else
     * DO_NOTHING.
     */
    public static DisplayMode fromValue(int value) {
        switch (value) {
            case 1:
                return SHOW_EDU;
            case 2:
                return SHOW_EDU_SLIDE;
            case 3:
                return SHOW_SLIDE;
            default:
                return DO_NOTHING;
        }
    }
}
