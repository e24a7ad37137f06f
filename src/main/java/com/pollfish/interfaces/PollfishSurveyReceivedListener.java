package com.pollfish.interfaces;

/**
 * Implemented by the host activity to hear that a survey or award arrived from the service.
 */
public interface PollfishSurveyReceivedListener {
    /**
     * Fires for an award as well as for a survey.
     */
    void onPollfishSurveyReceived();
}
