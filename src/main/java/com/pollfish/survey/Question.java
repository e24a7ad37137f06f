package com.pollfish.survey;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.pollfish.ui.SurveyPanel;
import com.pollfish.ui.SurveyScrollView;

import java.util.LinkedHashMap;

/**
 * A question of the survey: its prompt and its answers keyed by id in display order. The panel
 * renders it into its question frame; the subclasses build the view.
 */
public abstract class Question {
    final int id;
    final int style;
    final String prompt;
    final LinkedHashMap<Integer, Answer> answers;

    /**
     * The questions left from this one on, counting it.
     */
    final int height;

    /**
     * The panel that renders this question; its view reports the chosen answers to it.
     */
    SurveyPanel panel;

    /**
     * The answers map is kept as given, not copied, so later changes to it show in the question.
     */
    public Question(int id, int style, String prompt, LinkedHashMap<Integer, Answer> answers, int height) {
        this.id = id;
        this.style = style;
        this.prompt = prompt;
        this.answers = answers;
        this.height = height;
    }

    public final int getId() {
        return id;
    }

    public final Answer getAnswer(int answerId) {
        // null when no answer has that id.
        return answers.get(answerId);
    }

    public final LinkedHashMap<Integer, Answer> getAnswers() {
        return answers;
    }

    public final int getRemainingCount() {
        return height;
    }

    public final String getPrompt() {
        return prompt;
    }

    /**
     * Keeps the panel for createView and has it show this question in the frame.
     */
    public final void render(SurveyPanel panel, RelativeLayout frame) {
        // Set before showQuestion, because the panel calls back createView, whose bind reads
        // panel.
        this.panel = panel;
        panel.showQuestion(this, frame);
    }

    /**
     * Fills the card state: the prompt, the survey (for the theme), the panel as the receiver of
     * the answers, and the scroll view, which pulses its hint when an option is picked.
     */
    final void bind(CardState state) {
        state.title = prompt;
        state.controller = panel.getController();
        // The panel receives both the ids sent with Submit and the id of a tapped circle.
        state.submitter = panel;
        state.selectionListener = panel;
        // The cast requires the panel's scroll view to be a SurveyScrollView. Otherwise bind
        // throws ClassCastException.
        state.completionListener = (SurveyScrollView) panel.getScrollView();
    }

    public abstract View createView(Activity activity);
}
