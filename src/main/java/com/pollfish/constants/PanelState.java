package com.pollfish.constants;

/**
 * What the overlay is showing at the moment: nothing, the indicator, the panel or the edu view.
 */
public enum PanelState {
    /**
     * The state holds one value at a time; NOTHING means no part of the overlay is visible.
     */
    NOTHING, INDICATOR, PANEL, EDU
}
