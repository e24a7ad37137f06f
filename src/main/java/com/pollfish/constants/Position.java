package com.pollfish.constants;

/**
 * Corner of the screen where the indicator sits; the panel slides in from the same side.
 */
public enum Position {
    /**
     * Each value fixes a side and an edge, and the offset is measured from that edge.
     */
    TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT
}
