package com.pollfish.survey;

import android.widget.Button;
import android.widget.RelativeLayout;

import com.pollfish.interfaces.ClickListener;
import com.pollfish.interfaces.OnOptionSelectedListener;
import com.pollfish.overlay.OptionsLayout;

/**
 * The state of a question card ({@link PollFragment} or {@link TextPollContainer}) that its layout
 * listeners build step by step: the views added so far, the flags that make each step run once,
 * and where the answers go.
 */
final class CardState {
    /**
     * Layout callbacks can fire many times. Each flag is set once its step has run, so the step is
     * not repeated.
     */
    boolean built = false;
    boolean contentAdded = false;
    boolean buttonAdded = false;
    boolean headerAdded = false;
    boolean fadeDone = false;

    /**
     * Set from the question's prompt by Question.bind.
     */
    CharSequence title;

    /**
     * The content of the card; the title, subtitle, options and Submit button are added to it.
     */
    RelativeLayout layout;

    OptionsLayout optionsLayout;
    OptionsLayout headerView;
    Button submitButton;

    /**
     * The survey the question belongs to; its theme colours the options.
     */
    SurveyController controller;

    /**
     * Gets the ids picked with the Submit button.
     */
    OnOptionSelectedListener submitter;

    /**
     * Gets the id of a tapped circle.
     */
    OnOptionSelectedListener selectionListener;

    /**
     * Told when an option has been picked.
     */
    ClickListener completionListener;
}
