package com.pollfish.constants;

/**
 * Kind of a question, chosen from the "style" value of the survey JSON.
 */
public enum QuestionType {
    BOOLEAN_TYPE, RADIO_TYPE, MULTICHOICE_TYPE;

    /**
     * Style 0 is radio, 1 multichoice and 2 boolean (only with exactly two answers); anything
     * else gives null and the question is dropped.
     */
    public static QuestionType fromStyle(int style, int answerCount) {
        if (style == 0) {
            return RADIO_TYPE;
        } else if (style == 1) {
            return MULTICHOICE_TYPE;
        } else if (style == 2 && answerCount == 2) {
            return BOOLEAN_TYPE;
        }
        return null;
    }
}
