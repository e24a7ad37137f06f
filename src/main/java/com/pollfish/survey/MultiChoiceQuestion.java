package com.pollfish.survey;

import java.util.LinkedHashMap;

/**
 * A question that takes several answers. It uses the card of the radio question, whose rectangle
 * options are picked together and sent with Submit as comma-separated ids.
 */
public final class MultiChoiceQuestion extends PollSession {

    /**
     * Has no createView of its own. PollSession's createView is final, so this builds the same
     * card.
     */
    public MultiChoiceQuestion(int id, int style, String prompt, LinkedHashMap<Integer, Answer> answers, int height) {
        super(id, style, prompt, answers, height);
    }
}
