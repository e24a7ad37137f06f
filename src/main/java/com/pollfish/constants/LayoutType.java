package com.pollfish.constants;

/**
 * How the answers of a question are laid out: one-tap circles or selectable rectangles.
 */
public enum LayoutType {
    /**
     * A circle answers on one tap; rectangles collect picks for the Submit button.
     */
    CIRCLE_TYPE, RECTANGLES_TYPE
}
