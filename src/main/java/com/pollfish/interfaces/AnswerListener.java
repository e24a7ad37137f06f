package com.pollfish.interfaces;

/**
 * Lets a screen inside the panel hand the focus back to the overlay, so the back key reaches it.
 */
public interface AnswerListener {
    /**
     * The overlay, not the inner screen, must hold focus for the back key to reach it.
     */
    void requestOverlayFocus();
}
