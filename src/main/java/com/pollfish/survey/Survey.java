package com.pollfish.survey;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.pollfish.constants.DisplayMode;
import com.pollfish.constants.ImageKey;
import com.pollfish.model.SurveyData;

import java.util.HashMap;

/**
 * A survey as SurveyParser builds it: the questions keyed by id, the texts of the intro and end
 * screens, its competition and theme, the downloaded images, and where the panel stands in the
 * questions (the current question, which starts at head_id, and the next one, where 0 means the
 * survey is over).
 */
public final class Survey extends SurveyData {
    final int surveyId;
    final int questionCount;
    final int duration;
    final boolean hasIncentive;
    /**
     * Keyed by question id. The ids of Answer.nextQuestionId and headId are looked up here.
     */
    final SparseArray<Question> questions;
    final Competition competition;
    final String endMessage;
    final String info;
    final String terms;
    final DisplayMode displayMode;
    final ThemeConfig theme;

    /**
     * Filled by SurveyImageDownloadTask under ImageKey.AWARD, LOGO, INDICATOR and YOUWON.
     */
    final HashMap<ImageKey, Bitmap> imageBitmaps = new HashMap<ImageKey, Bitmap>();

    int currentQuestionId;
    /**
     * Stays 0, meaning no next question, until setNextQuestionId is called.
     */
    int nextQuestionId = 0;

    /**
     * 0 while the survey has not been taken; the overlay drops such a survey when its dialog is
     * dismissed.
     */
    int state = 0;

    public Survey(int surveyId, int questionCount, int duration, boolean hasIncentive, SparseArray<Question> questions,
                  Competition competition, int headId, String endMessage, String info, String terms,
                  DisplayMode displayMode, ThemeConfig theme) {
        this.surveyId = surveyId;
        this.questionCount = questionCount;
        this.duration = duration;
        this.hasIncentive = hasIncentive;
        this.questions = questions;
        this.competition = competition;
        // The current question starts at the head question given by the parser.
        this.currentQuestionId = headId;
        this.endMessage = endMessage;
        this.info = info;
        this.terms = terms;
        this.displayMode = displayMode;
        this.theme = theme;
    }

    public final int getSurveyId() {
        return surveyId;
    }

    public final SparseArray<Question> getQuestions() {
        return questions;
    }

    public final Question getQuestion(int id) {
        // null when no question has that id. SparseArray.get returns null for a missing key.
        return questions.get(id);
    }

    public final int getCurrentQuestionId() {
        return currentQuestionId;
    }

    /**
     * Setting an id that is not in questions makes getRemainingQuestions return 0, the same as the
     * end of the survey.
     */
    public final void setCurrentQuestionId(int id) {
        this.currentQuestionId = id;
    }

    public final int getNextQuestionId() {
        return nextQuestionId;
    }

    public final void setNextQuestionId(int id) {
        this.nextQuestionId = id;
    }

    /**
     * The number of questions of the longest path (s_size), the length of the progress bar.
     */
    public final int getQuestionCount() {
        return questionCount;
    }

    /**
     * The questions left from the current one on, counting it; 0 when there is no current question.
     */
    public final int getRemainingQuestions() {
        // For example, a current question with height 3 gives 3. An unknown or 0 id gives 0.
        Question current = getQuestion(currentQuestionId);
        return current != null ? current.getRemainingCount() : 0;
    }

    /**
     * The estimated time to take the survey, shown in the header.
     */
    public final int getDuration() {
        return duration;
    }

    public final boolean hasReward() {
        return hasIncentive;
    }

    public final Competition getDetails() {
        return competition;
    }

    public final String getTerms() {
        return terms;
    }

    public final String getDescription() {
        return info;
    }

    public final String getRewardMessage() {
        return endMessage;
    }

    public final DisplayMode getDisplayMode() {
        return displayMode;
    }

    public final ThemeConfig getTheme() {
        return theme;
    }

    public final HashMap<ImageKey, Bitmap> getImageBitmaps() {
        return imageBitmaps;
    }

    public final int getState() {
        return state;
    }
}
