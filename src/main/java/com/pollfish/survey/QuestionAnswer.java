package com.pollfish.survey;

/**
 * One queued answer: the question id, the comma-joined answer ids and the time it was given (ms).
 */
public final class QuestionAnswer {
    final String questionId;
    /**
     * Comma-joined, e.g. "3,7" for answers 3 and 7 picked together.
     */
    final String answerIds;
    /**
     * 0 when the queue entry had no time field.
     */
    final long time;

    public QuestionAnswer(String questionId, String answerIds, long time) {
        this.questionId = questionId;
        this.answerIds = answerIds;
        this.time = time;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswerIds() {
        return answerIds;
    }

    public long getTime() {
        return time;
    }
}
