package com.pollfish.survey;

import android.app.Activity;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * A single-choice (radio) question. Its card shows the prompt and the options: up to three as
 * circles, where one tap answers, more as rectangles with a Submit button.
 */
public class PollSession extends Question {

    public PollSession(int id, int style, String prompt, LinkedHashMap<Integer, Answer> answers, int height) {
        super(id, style, prompt, answers, height);
    }

    /**
     * The card is built by CardLayoutListener once the fragment has been laid out.
     */
    @Override
    public final View createView(Activity activity) {
        PollFragment fragment = new PollFragment(activity);
        // bind reads panel, which Question.render sets, so render must run before createView.
        bind(fragment.state);
        fragment.getViewTreeObserver().addOnGlobalLayoutListener(new CardLayoutListener(fragment, this, activity));
        return fragment;
    }
}
