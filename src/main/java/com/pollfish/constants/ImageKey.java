package com.pollfish.constants;

/**
 * Keys of the downloaded images in the image map of a survey or award.
 */
public enum ImageKey {
    /**
     * Each key names one image slot, and a map holds at most one bitmap per key.
     */
    AWARD, LOGO, INDICATOR, YOUWON
}
