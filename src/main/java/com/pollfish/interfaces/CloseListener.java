package com.pollfish.interfaces;

/**
 * Told by the panel that it closed.
 */
public interface CloseListener {
    /**
     * A backdrop close passes true only for a survey that has started.
     */
    void onPanelClosed(boolean isUserResponse);
}
