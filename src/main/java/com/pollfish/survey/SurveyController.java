package com.pollfish.survey;

import com.pollfish.constants.SurveyType;

/**
 * Holds what the service sent, a survey or an award result, with its type. Each getter returns the
 * data only when it is of that kind, and null otherwise.
 */
public final class SurveyController {
    final Object data;
    final SurveyType type;

    public SurveyController(Object data, SurveyType type) {
        this.data = data;
        this.type = type;
    }

    public final SurveyType getType() {
        return type;
    }

    public final Survey getSurvey() {
        // Any data that is neither a Survey nor an AwardData, null included, gives null here and
        // in getAward, whatever type says.
        return data instanceof Survey ? (Survey) data : null;
    }

    public final AwardData getAward() {
        return data instanceof AwardData ? (AwardData) data : null;
    }
}
