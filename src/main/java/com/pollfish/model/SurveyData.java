package com.pollfish.model;

/**
 * Common supertype of the parsed survey ({@link com.pollfish.survey.Survey}). The overlay tells a
 * survey from an award result by this type when the data arrives.
 */
public abstract class SurveyData {
}
