package com.pollfish.survey;

/**
 * Colours and image flags of the "theme" object of a survey or result. Colours are ARGB ints.
 * color_main (with color_main_sel when pressed) is the accent of buttons and checked options,
 * color_main_text the text drawn on it, color_info the info toggle and its pane, color_progress
 * the progress bar, the scroll hint and the idle option strip, color_thank and color_thank_top the
 * reward screen.
 */
public final class ThemeConfig {
    final boolean customIndicator;
    final boolean customLogo;
    final boolean customWonIndicator;
    final int colorMain;
    final int colorMainSel;
    final int colorInfo;
    final int colorProgress;
    final int colorThank;
    final int colorThankTop;
    final int colorMainText;
    final String logoImage;
    final String indicatorImageLeft;
    final String indicatorImageRight;
    final String wonIndicatorImageLeft;
    final String wonIndicatorImageRight;

    /**
     * Arguments are positional and seven of them are int colours. Swapping two colours, or two
     * image strings, still compiles and only shows as wrong colours or images.
     */
    public ThemeConfig(boolean customIndicator, boolean customLogo, boolean customWonIndicator,
                       int colorMain, int colorMainSel, int colorInfo, int colorProgress,
                       int colorThank, int colorThankTop, int colorMainText, String logoImage,
                       String indicatorImageLeft, String indicatorImageRight,
                       String wonIndicatorImageLeft, String wonIndicatorImageRight) {
        this.customIndicator = customIndicator;
        this.customLogo = customLogo;
        this.customWonIndicator = customWonIndicator;
        this.colorMain = colorMain;
        this.colorMainSel = colorMainSel;
        this.colorInfo = colorInfo;
        this.colorProgress = colorProgress;
        this.colorThank = colorThank;
        this.colorThankTop = colorThankTop;
        this.colorMainText = colorMainText;
        this.logoImage = logoImage;
        this.indicatorImageLeft = indicatorImageLeft;
        this.indicatorImageRight = indicatorImageRight;
        this.wonIndicatorImageLeft = wonIndicatorImageLeft;
        this.wonIndicatorImageRight = wonIndicatorImageRight;
    }

    public final boolean isCustomIndicator() {
        return customIndicator;
    }

    public final boolean isCustomWonIndicator() {
        return customWonIndicator;
    }

    public final boolean hasCustomLogo() {
        return customLogo;
    }

    /**
     * The "you won" image of the reward block comes from the same flag as the won indicator.
     */
    public final boolean hasCustomRewardImage() {
        return customWonIndicator;
    }

    /**
     * Same value as getButtonColor: both read color_main.
     */
    public final int getPrimaryColor() {
        return colorMain;
    }

    /**
     * Same value as getPollColor: both read color_progress, so the two cannot differ.
     */
    public final int getSecondaryColor() {
        return colorProgress;
    }

    /**
     * Same value as getButtonTextColor: both read color_main_text.
     */
    public final int getLabelColor() {
        return colorMainText;
    }

    /**
     * Same value as getToggleColor: both read color_info.
     */
    public final int getAccentColor() {
        return colorInfo;
    }

    public final int getToggleColor() {
        return colorInfo;
    }

    public final int getPollColor() {
        return colorProgress;
    }

    public final int getRewardHeaderColor() {
        return colorThankTop;
    }

    public final int getRewardBackgroundColor() {
        return colorThank;
    }

    public final int getButtonColor() {
        return colorMain;
    }

    public final int getButtonPressedColor() {
        // Pressed state only; the idle button uses color_main.
        return colorMainSel;
    }

    public final int getButtonTextColor() {
        return colorMainText;
    }
}
