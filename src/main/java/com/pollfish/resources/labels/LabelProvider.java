package com.pollfish.resources.labels;

/**
 * The texts of the panel, the question cards, the edu view and the pointer label, in English.
 */
public final class LabelProvider {

    /**
     * Set on the first getInstance call and kept in this static field from then on.
     */
    private static LabelProvider instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private LabelProvider() {
    }

    /**
     * Creates the one instance lazily. The class holds no state, so every getter returns the same
     * fixed English text whichever instance is used.
     */
    public static LabelProvider getInstance() {
        if (instance == null) {
            instance = new LabelProvider();
        }
        return instance;
    }

    /** Bottom button of a survey that has a reward. */
    public String getRewardCloseLabel() {
        return "No thanks";
    }

    /** Bottom button of a survey without a reward. */
    public String getCloseLabel() {
        return "Close";
    }

    /** Put before the survey's duration. */
    public String getDurationLabel() {
        return "Duration:";
    }

    /** Put before the draw date of the prize. */
    public String getYouWonLabel() {
        return "You could win! Draw on";
    }

    public String getClaimLabel() {
        return "Complete the survey to take part";
    }

    /** Next to the prize image. */
    public String getRewardExplanationLabel() {
        return "Answer every question to enter the draw for this prize";
    }

    /** Button of the reward screen. */
    public String getContinueLabel() {
        return "Continue";
    }

    /** Title above the progress bar. */
    public String getProgressTitle() {
        return "Your opinion";
    }

    /** Heading above the survey's description. */
    public String getDescriptionTitle() {
        return "About this survey";
    }

    /** Heading above the terms. */
    public String getDetailsTitle() {
        return "Terms and details";
    }

    /** Button that sends the chosen answers of a multichoice question. */
    public String getSubmitLabel() {
        return "Submit";
    }

    /** Under the question's title. */
    public String getSubtitle() {
        return "Choose your answer";
    }

    /** Text of the pointer label. */
    public String getLabelText() {
        return "Tap to take a short survey";
    }

    /** Text of the edu view. */
    public String getEduText() {
        return "This app stays free thanks to short surveys. Tap the tab at the side of the screen to answer one; it takes about a minute.";
    }
}
