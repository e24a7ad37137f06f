package com.pollfish.constants;

/**
 * Kind of data the overlay shows: a survey to answer or the result of a competition.
 */
public enum SurveyType {
    /**
     * A backdrop close passes the started-survey flag only for SURVEY.
     */
    SURVEY, AWARD
}
