package com.pollfish.survey;

/**
 * One option of a question. Its id is the tag of the option's view and is what the panel gets back
 * when the option is chosen; nextQuestionId is the question that follows it (0 ends the survey).
 */
public final class Answer {
    final int id;
    /**
     * Independent of id. Question keys its answers by id, and this value only sets the position.
     */
    final int order;
    final String body;
    /**
     * 0 means the survey ends after this answer. Survey.nextQuestionId also starts at 0.
     */
    final int nextQuestionId;

    public Answer(int id, int order, String body, int nextQuestionId) {
        this.id = id;
        this.order = order;
        this.body = body;
        this.nextQuestionId = nextQuestionId;
    }

    public final int getId() {
        return id;
    }

    /**
     * The display position; answers are listed by it.
     */
    public final int getOrder() {
        return order;
    }

    public final String getBody() {
        return body;
    }

    public final int getNextQuestionId() {
        return nextQuestionId;
    }
}
