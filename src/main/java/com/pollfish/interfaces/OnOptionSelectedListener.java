package com.pollfish.interfaces;

/**
 * Receives the chosen answer ids (comma separated) of the current question.
 */
public interface OnOptionSelectedListener {
    /**
     * answerIds holds one id, or several joined by commas, such as "3,5".
     */
    void onAnswerSelected(String answerIds, boolean isScreen);
}
