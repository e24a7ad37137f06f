package com.pollfish.interfaces;

/**
 * Told when the last question of a survey has been answered.
 */
public interface PollfishSurveyCompletedListener {
    /**
     * Called once, after the last question, and not on each answer.
     */
    void onPollfishSurveyCompleted();
}
