package com.pollfish.interfaces;

/**
 * Told that an option was just picked.
 */
public interface ClickListener {
    /**
     * There are no arguments, so the listener learns that a pick happened but not which.
     */
    void onClick();
}
