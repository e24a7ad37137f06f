package com.pollfish.interfaces;

/**
 * Implemented by the host activity to hear that the panel or the edu view closed.
 */
public interface PollfishClosedListener {
    /**
     * Fires for both the panel and the edu view and does not say which closed.
     */
    void onPollfishClosed();
}
