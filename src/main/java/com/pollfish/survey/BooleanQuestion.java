package com.pollfish.survey;

import android.app.Activity;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * A question with two answers (e.g. yes / no). Its view shows the prompt and the two options as
 * circles, faded in; one tap answers.
 */
public final class BooleanQuestion extends Question {

    public BooleanQuestion(int id, int style, String prompt, LinkedHashMap<Integer, Answer> answers, int height) {
        super(id, style, prompt, answers, height);
    }

    /**
     * The view is built by TextLayoutListener once the container has been laid out.
     */
    @Override
    public final View createView(Activity activity) {
        TextPollContainer container = new TextPollContainer(activity);
        // bind reads panel, which render sets, so createView works only after render.
        bind(container.state);
        // Building waits for a global layout pass of the container. TextLayoutListener fills it
        // then.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new TextLayoutListener(container, this, activity));
        return container;
    }
}
