/*
 * Builds a survey overlay panel entirely in code and drives the question flow shown inside it.
 * initLayout assembles a header (logo, close button, collapse toggle, duration), a scrollable
 * question area, a step indicator and a bottom button, then calls refreshSurvey to render the
 * current question. Each answer arrives through onAnswerSelected, which reports it with an
 * AnswerTask and either moves the controller's survey to the next question id or fires the
 * completion listeners and schedules the finish. closePanel notifies the close listener, animates
 * the panel out and sends the completion or reward-claim request. The question ids held by the
 * controller's survey are the shared state that ties these steps together.
 */
package com.pollfish.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.constants.ImageKey;
import com.pollfish.constants.Position;
import com.pollfish.constants.SurveyType;
import com.pollfish.interfaces.AnswerListener;
import com.pollfish.interfaces.CloseListener;
import com.pollfish.interfaces.OnOptionSelectedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.overlay.Survey;
import com.pollfish.resources.images.Drawables;
import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.survey.Answer;
import com.pollfish.survey.Award;
import com.pollfish.survey.AwardData;
import com.pollfish.survey.Question;
import com.pollfish.survey.SurveyController;
import com.pollfish.sync.AnswerTask;
import com.pollfish.sync.ClaimRewardTask;
import com.pollfish.sync.CompleteSurveyTask;
import com.pollfish.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Receives answer selections through onAnswerSelected and also acts as the container that award,
 * screen and question views are swapped into.
 */
public final class SurveyPanel extends LinearLayout implements OnOptionSelectedListener {

    /**
     * Picks the side of the header for the close button and the toggle (the two mirror each
     * other), and is passed to DisplayUtils.animatePanel when closing.
     */
    Position position;

    @SuppressWarnings("unused")
    Position positionOverride = null; // NO_UCD (unused code)

    /**
     * Source of the survey data, the survey type (SURVEY or AWARD) and the current and next
     * question ids that onAnswerSelected and refreshSurvey read and write.
     */
    SurveyController controller;

    /**
     * Root created by initLayout; the header, scroll view, step indicator, bottom button and
     * background view are all added to it.
     */
    RelativeLayout contentLayout;

    /**
     * Declared as a plain ScrollView, but initLayout assigns a SurveyScrollView; refreshSurvey
     * casts it back, so refreshSurvey must only run after initLayout.
     */
    ScrollView scrollView;

    /**
     * Child of scrollView that refreshSurvey hands to Question.render as the target for the
     * current question.
     */
    RelativeLayout surveyLayout;

    /**
     * Forwarded unchanged to every AnswerTask, CompleteSurveyTask and ClaimRewardTask this panel
     * starts.
     */
    boolean testMode;

    /**
     * refreshSurvey and initLayout both write segmentCount and activeSegments from the survey's
     * question counts.
     */
    StepIndicatorView progressView;

    /**
     * Created by addHeader; initLayout anchors the scroll view below it by its id, so addHeader
     * has to run before that rule is built.
     */
    RelativeLayout headerStrip;

    Button closeButton;

    @SuppressWarnings("unused")
    boolean panelLoaded = false; // NO_UCD (unused code)

    /**
     * Reset to false each time initLayout rebuilds the panel; isSurveyStarted returns it.
     */
    boolean questionsLoaded = false;

    boolean layoutHandled = false;

    boolean scrollHandled = false;

    RelativeLayout emptyLayout;

    /**
     * Kept for the window in onMeasure, for view creation by awards, screens and questions, and
     * for the device id and metadata passed to network tasks; views built here use the application
     * context instead.
     */
    Activity activity;

    Context context;

    /**
     * Cleared by refreshSurvey and exposed through isBusy.
     */
    boolean busy = false;

    /**
     * The constructor sets this and the next two listeners to the same Survey object.
     */
    CloseListener closeListener;

    /**
     * Set to null after it fires in onAnswerSelected, so the completion callback reaches the
     * survey at most once per panel.
     */
    PollfishSurveyCompletedListener completedListener;

    AnswerListener answerListener;

    /**
     * Scratch field reassigned with a fresh params object before each view is added, so it only
     * ever holds the params of the last view built.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Holds the host activity when it implements the completion interface, otherwise null; like
     * completedListener it is cleared after firing once.
     */
    PollfishSurveyCompletedListener activityListener;

    /**
     * Compared with "4.1.2" in closePanel to choose a plain fade instead of animatePanel; it stays
     * empty if reading the release string fails.
     */
    String osVersion = "";

    /**
     * Set by setDismissed and cleared again by closePanel.
     */
    boolean dismissed;

    /**
     * Constructs Panel
     *
     * @param activity   The host activity we are talking about
     * @param position   The position of panel
     * @param controller The survey
     * @param survey     The overlay
     * @param testMode   if the test mode is set to true
     */
    public SurveyPanel(final Activity activity, final Position position, final SurveyController controller, final Survey survey, final boolean testMode) {
        // The view is created with the application context, so getContext() on this panel does not
        // return the activity.
        super(activity.getApplicationContext());
        this.position = position;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.controller = controller;
        this.testMode = testMode;
        this.closeListener = survey;
        this.completedListener = survey;
        this.answerListener = survey;
        // Only a host activity that implements PollfishSurveyCompletedListener is notified
        // directly; any other activity leaves the field null and is skipped in onAnswerSelected.
        if (activity instanceof PollfishSurveyCompletedListener) {
            this.activityListener = (PollfishSurveyCompletedListener) activity;
        } else {
            this.activityListener = null;
        }
        // Same background color that initLayout gives contentLayout and the scroll view, so the
        // panel looks uniform while its content is swapped.
        setBackgroundColor(Color.parseColor("#E5EBEB"));

        // Any failure here leaves osVersion empty, which never matches "4.1.2", so closePanel then
        // falls through to animatePanel.
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (final Exception e) {
        }
    }

    /**
     * Starts the survey flow or shows the reward overview.
     */
    public final void startSurvey() {
        // A regular survey opens with the reward view through showAward(true); any other type
        // shows the controller's award view, and a null award shows nothing.
        if (this.controller.getType() == SurveyType.SURVEY) {
            showAward(true);
        } else {
            if (this.controller.getAward() != null) {
                this.controller.getAward().show(this);
            }
        }
    }

    /**
     * Adds the bottom button of the panel.
     *
     * @param panel the container where the button will be added at
     */
    public final void addBottomButton(final RelativeLayout panel) {

        // Uses the reward close label when the survey carries a reward and the plain close label
        // otherwise.
        closeButton = new Button(this.context);
        closeButton.setPadding(0, DisplayUtils.toPixels(2, this.context), 0, 0);

        // StateListDrawable uses the first state that matches, so the pressed and focused images
        // come first and the empty state set, which matches everything, must stay last.
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, Drawables.toDrawable(this.context, Drawables.getButtonPressedImage(this.context)));
        states.addState(new int[]{android.R.attr.state_focused}, Drawables.toDrawable(this.context, Drawables.getButtonPressedImage(this.context)));
        states.addState(new int[]{}, Drawables.toDrawable(this.context, Drawables.getButtonImage(this.context)));

        @SuppressWarnings("deprecation")
        final Drawable oldGradient = states;
        // setBackground only exists from API 16; on older platforms the call throws
        // NoSuchMethodError and the deprecated setBackgroundDrawable is used instead.
        try { // Newer version
            closeButton.setBackground(states);
        } catch (final NoSuchMethodError e) { // Older version
            closeButton.setBackgroundDrawable(oldGradient);
        }

        if (controller.getSurvey().hasReward()) {
            closeButton.setText(LabelProvider.getInstance().getRewardCloseLabel());
        } else {
            closeButton.setText(LabelProvider.getInstance().getCloseLabel());
        }

        closeButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        closeButton.setGravity(Gravity.CENTER);

        closeButton.setId(12);
        closeButton.setOnClickListener(new ButtonClickListener(this));

        // The button is 38dp tall at the bottom; initLayout gives the step indicator a bottom
        // margin of 38dp minus 3dp, so the indicator overlaps the button's top 3dp.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.dpToPx(38.0F, this.context));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.addView(closeButton, layoutParams);
    }

    /**
     * Panel header method
     *
     * @param layout  the container where the header will be added at
     * @param noshow  passed to the listener of the close button
     */
    public final void addHeader(final RelativeLayout layout, final boolean noshow) {
        // A 48dp header pinned to the top with id 101; the logo fills it and the strip below is
        // anchored to this id.
        RelativeLayout header = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.dpToPx(48.0F, context));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setId(101);
        layout.addView(header, layoutParams);

        ImageView logoView = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoView.setBackgroundColor(Color.parseColor("#00000000"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);

        logoView.setId(100);

        // The custom logo is used only when the theme declares one and its bitmap was actually
        // loaded; either check failing falls back to the bundled logo.
        if (!controller.getSurvey().getTheme().hasCustomLogo() || controller.getSurvey().getImageBitmaps().get(ImageKey.LOGO) == null) {
            logoView.setImageBitmap(Drawables.getLogo(context));
        } else {
            logoView.setImageBitmap(controller.getSurvey().getImageBitmaps().get(ImageKey.LOGO));
        }
        header.addView(logoView, layoutParams);

        // A 42dp white strip below the header carrying the close button, the collapse toggle and
        // the duration text.
        headerStrip = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.dpToPx(42.0F, context));
        layoutParams.addRule(RelativeLayout.BELOW, header.getId());
        headerStrip.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        headerStrip.setId(4);
        layout.addView(headerStrip, layoutParams);

        ImageButton closex = new ImageButton(context);
        // Width and height come from the strip's height, already in pixels, so the close button is
        // a square as tall as the strip.
        layoutParams = new RelativeLayout.LayoutParams(
                headerStrip.getLayoutParams().height,
                headerStrip.getLayoutParams().height);
        closex.setId(6);

        int paddingDp = (int) DisplayUtils.dpToPx(6.0F, context);
        closex.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

        // Pressed color first and WILD_CARD as the catch-all default, for the same first-match
        // reason as the bottom button.
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#0c0b0b")));
        states.addState(StateSet.WILD_CARD,
                new ColorDrawable(Color.parseColor("#2e2e2e")));

        @SuppressWarnings("deprecation") final Drawable oldGradient = states;

        try {
            closex.setBackground(states);
        } catch (NoSuchMethodError e) { //Older version
            closex.setBackgroundDrawable(oldGradient);
        }

        // For TOP_LEFT or BOTTOM_LEFT the close button goes to the right edge with the
        // right-facing icon and the toggle goes left; every other position mirrors this, so the
        // close button sits on the edge away from the screen corner the panel uses.
        if (position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT) {
            closex.setImageBitmap(DisplayUtils.scaleBitmap(Drawables.getCloseIconRight(context), (int) DisplayUtils.dpToPx(22.0F, context), (int) DisplayUtils.dpToPx(22.0F, context)));
        } else {
            closex.setImageBitmap(DisplayUtils.scaleBitmap(Drawables.getCloseIconLeft(context), (int) DisplayUtils.dpToPx(22.0F, context), (int) DisplayUtils.dpToPx(22.0F, context)));
        }

        if (position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // noshow is handed to the header close listener unchanged; initLayout passes false.
        closex.setOnClickListener(new HeaderButtonListener(this, noshow));
        headerStrip.addView(closex, layoutParams);

        ToggleCheckView tick = new ToggleCheckView(context);

        layoutParams = new RelativeLayout.LayoutParams(
                headerStrip.getLayoutParams().height,
                headerStrip.getLayoutParams().height);

        tick.setId(9);
        // Any exception from the theme lookup falls back to a fixed toggle color.
        try {
            tick.setPressedBackgroundColor(controller.getSurvey().getTheme().getToggleColor());
        } catch (final Exception e) {
            tick.setPressedBackgroundColor(Color.parseColor("#68D4D6"));
        }

        // A separate ScrollView passed to the toggle listener together with the layout and
        // position; setOverScrollMode is guarded because it is missing on old API levels.
        final ScrollView destinationView = new ScrollView(context);
        try {
            destinationView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (final NoSuchMethodError ignored) {
        }
        destinationView.setFadingEdgeLength(0);

        tick.setOnClickListener(new PanelToggleListener(this, tick, destinationView, layout, position));

        if (position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        headerStrip.addView(tick, layoutParams);

        // Fills the space between the close button and the toggle, with LEFT_OF and RIGHT_OF
        // swapped per position so it always sits between them.
        LinearLayout durationLayout = new LinearLayout(context);
        durationLayout.setOrientation(LinearLayout.HORIZONTAL);
        durationLayout.setGravity(Gravity.CENTER);
        durationLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, closex.getId());
            layoutParams.addRule(RelativeLayout.RIGHT_OF, tick.getId());
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, closex.getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF, tick.getId());
        }

        headerStrip.addView(durationLayout, layoutParams);

        TextView durationLabel = new TextView(context);
        LinearLayout.LayoutParams durationLabelParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        durationLabel.setPadding(0, 0, 0, 0);
        durationLabel.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        durationLabel.setText(LabelProvider.getInstance().getDurationLabel());
        durationLabel.setTextColor(Color.parseColor("#FFB4B4B4"));
        durationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        durationLabel.setGravity(Gravity.CENTER);
        durationLabel.setId(7);
        durationLayout.addView(durationLabel, durationLabelParams);

        TextView durationText = new TextView(context);
        LinearLayout.LayoutParams durationTextParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        durationText.setPadding((int) DisplayUtils.dpToPx(4.0F, context), 0, 0, 0);
        durationText.setBackgroundColor(Color.parseColor("#00000000"));
        // Shows the survey duration followed by two apostrophes, for example 5 becomes 5''.
        durationText.setText((controller.getSurvey().getDuration() + "''"));

        durationText.setTextColor(Color.parseColor("#000000"));
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        durationText.setTypeface(null, Typeface.BOLD);
        durationText.setGravity(Gravity.CENTER);
        durationText.setId(72);
        durationLayout.addView(durationText, durationTextParams);
    }


    /**
     * Shows the view of the given award.
     *
     * @param award         the awardData object
     * @param noshow        passed to the award when creating its view
     */
    public final void showContent(final Award award, final boolean noshow) {
        // Replaces everything in the panel with the award's view; removeAllViewsInLayout skips the
        // layout request, and the following addView triggers one.
        removeAllViewsInLayout();
        addView(award.createView(activity, noshow));
    }

    /**
     * Shows the given screen.
     *
     * @param screen the screen to display
     */
    public final void showScreen(final AwardData screen) {
        removeAllViewsInLayout();
        // The listener is attached before createView so the created screen view can report
        // answers.
        screen.setAnswerListener(answerListener);
        addView(screen.createView(activity));
    }

    /**
     * Show Question method
     *
     * @param q     the Question object that it can be rendered
     * @param frame the parent layout
     */
    public final void showQuestion(final Question q, final RelativeLayout frame) {
        // Clears only the given frame, not the whole panel, before adding the question's view.
        frame.removeAllViewsInLayout();
        frame.addView(q.createView(activity));
    }

    @Override
    public final void onAnswerSelected(
            final String identifier,
            final boolean isScreen) {

        // Disables every view in the panel so no second answer can be given while this one is
        // processed; refreshSurvey re-enables them.
        DisplayUtils.setViewsEnabled(this, false);
        // The question is looked up by the current id; if none is found, nothing is reported, but
        // the finish-or-advance decision below still runs.
        final Question q = this.controller.getSurvey().getQuestion(this.controller.getSurvey().getCurrentQuestionId());

        if (q != null) {
            // The identifier may list several answer ids separated by commas; only the first one
            // picks the next question, so "3,5" follows answer 3's next id. A null identifier sets
            // the next id to 0, which ends the survey, while a blank one leaves the next id
            // unchanged.
            if (identifier != null) {
                if (!identifier.trim().equalsIgnoreCase("")) {
                    final String[] answers = DisplayUtils.split(identifier, ",");
                    if (answers.length > 0) {
                        final Answer answer = q.getAnswer(Integer.parseInt(answers[0]));
                        if (answer != null) {
                            this.controller.getSurvey().setNextQuestionId(answer.getNextQuestionId());
                        }
                    }
                }
            } else {
                this.controller.getSurvey().setNextQuestionId(0);
            }

            // Sent for every found question, even with a null identifier, carrying the raw
            // identifier string.
            new AnswerTask(activity,
                    DisplayUtils.getMetaData(activity, "API_KEY"),
                    DisplayUtils.getDeviceId(activity),
                    this.controller.getSurvey().getDetails().getId(),
                    this.controller.getSurvey().getSurveyId(),
                    q.getId(),
                    identifier,
                    this.testMode).execute();

        }

        // Before finishing, the host activity and then the survey listener are each notified, and
        // each is cleared so a repeated call cannot notify it twice.
        if (this.controller.getSurvey().getNextQuestionId() == 0) { // no next question

            if (this.activityListener != null) {
                this.activityListener.onPollfishSurveyCompleted();
                this.activityListener = null;
            }

            if (this.completedListener != null) {
                this.completedListener.onPollfishSurveyCompleted();
                this.completedListener = null;
            }

            // FinishRunnable runs 200ms later on this thread's Handler.
            scheduleFinish();

        } else {

            // Makes the next id current before posting NextQuestionRunnable; screen answers wait
            // 200ms, other answers are posted with no delay. new Handler() binds to the calling
            // thread's looper, so this must run on a looper thread such as the UI thread.
            this.controller.getSurvey().setCurrentQuestionId(this.controller.getSurvey().getNextQuestionId());

            new Handler().postDelayed(new NextQuestionRunnable(this), isScreen ? 200 : 0);

        }
    }

    public final void showAward(final boolean noshow) {

        // Does nothing when the survey details carry no reward.
        if (this.controller.getSurvey().getDetails().getReward() != null) {
            this.controller.getSurvey().getDetails().getReward().show(this, noshow);
        }
    }

    /**
     * Reward Header
     *
     * @param rewardLayout The reward layout
     */
    public final void addRewardHeader(final RelativeLayout rewardLayout) {

        // Both ints are reused for several different paddings further down.
        int paddingDpShort, paddingDp;

        // Created even without a reward because the congratulations icon and the button theme
        // block below reference it; it is only added to the layout when a reward exists.
        final RelativeLayout youWonLayout = new RelativeLayout(this.context);

        if (controller.getSurvey().hasReward()) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            try {
                // Any exception from the theme lookup falls back to a fixed header color.
                youWonLayout.setBackgroundColor(controller.getSurvey().getTheme().getRewardHeaderColor());
            } catch (final Exception e) {
                youWonLayout.setBackgroundColor(Color.parseColor("#8fcdbf"));
            }
            youWonLayout.setId(333);

            rewardLayout.addView(youWonLayout, layoutParams);

            paddingDp = (int) DisplayUtils.dpToPx(10.0F, this.context);
            LinearLayout textLayout = new LinearLayout(this.context);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textLayout.setBackgroundColor(Color.parseColor("#00000000"));

            textLayout.setId(444);
            textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            youWonLayout.addView(textLayout, layoutParams);

            TextView congrats = new TextView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int paddingLeft = (int) DisplayUtils.dpToPx(1.0F, context);
            paddingDpShort = (int) DisplayUtils.dpToPx(5.0F, context);
            congrats.setPadding(paddingLeft, paddingDpShort, 0, 0);
            congrats.setBackgroundColor(Color.parseColor("#00000000"));
            congrats.setText(LabelProvider.getInstance().getYouWonLabel());

            congrats.setTextColor(Color.parseColor("#FFFFFFFF"));
            congrats.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            congrats.setGravity(Gravity.CENTER);
            congrats.setId(31);
            textLayout.addView(congrats, layoutParams);

            TextView day = new TextView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            day.setBackgroundColor(Color.parseColor("#00000000"));
            int paddingDpLeft = (int) DisplayUtils.dpToPx(6.0F, context);
            paddingDpShort = (int) DisplayUtils.dpToPx(5.0F, context);
            day.setPadding(paddingDpLeft, paddingDpShort, 0, 0);
            day.setBackgroundColor(Color.parseColor("#00000000"));
            // The reward date is treated as epoch milliseconds and formatted as dd/MM/yy with the
            // English locale; any exception leaves the text empty.
            try {
                long rewardDate = this.controller.getSurvey().getDetails().getRewardDate();

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
                day.setText(sdf.format(rewardDate));
            } catch (Exception e) {
            }

            day.setTextColor(Color.parseColor("#FFFFFFFF"));
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            day.setTypeface(Typeface.DEFAULT_BOLD);
            day.setGravity(Gravity.CENTER);
            day.setId(32);
            textLayout.addView(day, layoutParams);

            TextView claim = new TextView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed under the text row by its id 444, centered horizontally.
            layoutParams.addRule(RelativeLayout.BELOW, textLayout.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            claim.setBackgroundColor(Color.parseColor("#00000000"));

            claim.setText(LabelProvider.getInstance().getClaimLabel());
            claim.setTextColor(Color.parseColor("#FFFFFFFF"));
            claim.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            claim.setGravity(Gravity.CENTER);
            claim.setId(39);
            youWonLayout.addView(claim, layoutParams);

            RelativeLayout explainerlayout = new RelativeLayout(this.context);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, claim.getId());

            explainerlayout.setPadding(
                    paddingDp,
                    (int) DisplayUtils.dpToPx(5.0F, this.context),
                    paddingDp,
                    (int) DisplayUtils.dpToPx(4.0F, this.context));

            explainerlayout.setId(256);

            explainerlayout.setBackgroundColor(Color.parseColor("#00000000"));

            youWonLayout.addView(explainerlayout, layoutParams);


            // Laid out right to left: a 48dp reward image at the right edge, a 40dp arrow to its
            // left, and the explanation text filling whatever width remains.
            ImageView payment = new ImageView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    (int) DisplayUtils.dpToPx(48.0F, context),
                    (int) DisplayUtils.dpToPx(48.0F, context));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            payment.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            payment.setBackgroundColor(Color.parseColor("#00000000"));
            payment.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            payment.setId(49);

            // Same rule as the header logo: the custom image only when the theme has one and its
            // bitmap is present.
            if (controller.getSurvey().getTheme().hasCustomRewardImage() && controller.getSurvey().getImageBitmaps().get(ImageKey.YOUWON) != null) {
                payment.setImageBitmap(controller.getSurvey().getImageBitmaps().get(ImageKey.YOUWON));
            } else {
                payment.setImageBitmap(Drawables.getRewardImage(context));
            }
            explainerlayout.addView(payment, layoutParams);

            ImageView arrow = new ImageView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    (int) DisplayUtils.dpToPx(40.0F, context),
                    (int) DisplayUtils.dpToPx(40.0F, context));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, payment.getId());
            // 5dp left and 9dp right margins keep the arrow apart from the text and the reward
            // image.
            layoutParams.setMargins((int) DisplayUtils.dpToPx(5.0F, context), 0, (int) DisplayUtils.dpToPx(9.0F, context), 0);
            arrow.setBackgroundColor(Color.parseColor("#00000000"));
            arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            arrow.setId(501);

            arrow.setImageBitmap(Drawables.getArrowImage(context));
            explainerlayout.addView(arrow, layoutParams);

            TextView explainer = new TextView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, arrow.getId());
            explainer.setBackgroundColor(Color.parseColor("#00000000"));
            explainer.setText(LabelProvider.getInstance().getRewardExplanationLabel());
            explainer.setTextColor(Color.parseColor("#FFFFFFFF"));
            explainer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            explainer.setGravity(Gravity.CENTER_VERTICAL);
            explainer.setId(503);
            explainerlayout.addView(explainer, layoutParams);

            // A 2dp divider under the explanation row, at the bottom of the reward header.
            DividerView divider = new DividerView(context);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) DisplayUtils.dpToPx(2.0F, context));
            layoutParams.addRule(RelativeLayout.BELOW, explainerlayout.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            divider.setId(37);

            youWonLayout.addView(divider, layoutParams);
        }

        ImageView congratsicon = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        int marginTopDp;

        // With a reward the icon goes under the reward header with a 13dp top margin; without one
        // it is pinned to the top with a 22dp margin.
        if (controller.getSurvey().hasReward()) {
            layoutParams.addRule(RelativeLayout.BELOW, youWonLayout.getId());
            marginTopDp = (int) DisplayUtils.dpToPx(13.0F, this.context);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            marginTopDp = (int) DisplayUtils.dpToPx(22.0F, this.context);
        }

        layoutParams.setMargins(0, marginTopDp, 0, (int) DisplayUtils.dpToPx(1.0F, this.context));
        // The 8dp value is also the horizontal padding of the message text below.
        paddingDpShort = (int) DisplayUtils.dpToPx(8.0F, this.context);
        congratsicon.setPadding(0, paddingDpShort, 0, paddingDpShort);
        congratsicon.setBackgroundColor(Color.parseColor("#00000000"));
        congratsicon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        congratsicon.setId(26);
        congratsicon.setImageBitmap(Drawables.getCongratsImage(context));
        rewardLayout.addView(congratsicon, layoutParams);

        TextView congratstext = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, congratsicon.getId());
        layoutParams.setMargins(0, 0, 0, (int) DisplayUtils.dpToPx(10.0F, this.context));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        congratstext.setPadding(paddingDpShort, 0, paddingDpShort, (int) DisplayUtils.dpToPx(6.0F, this.context));
        congratstext.setBackgroundColor(Color.parseColor("#00000000"));
        congratstext.setText(controller.getSurvey().getRewardMessage());
        congratstext.setTextColor(Color.parseColor("#FFFFFFFF"));
        congratstext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        congratstext.setGravity(Gravity.CENTER);
        congratstext.setId(2);
        rewardLayout.addView(congratstext, layoutParams);


        Button next = new Button(context);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The button keeps 20dp side margins and a 10dp bottom margin; its padding is 28dp
        // horizontally (8dp plus 20dp) and 8dp vertically.
        paddingDp = (int) DisplayUtils.dpToPx(20.0F, this.context);

        int paddingDpTop = 0;

        int paddingDpBot = (int) DisplayUtils.dpToPx(10.0F, this.context);

        layoutParams.setMargins(paddingDp, paddingDpTop, paddingDp, paddingDpBot);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layoutParams.addRule(RelativeLayout.BELOW, congratstext.getId());

        next.setText(LabelProvider.getInstance().getContinueLabel());
        try {
            next.setTextColor(controller.getSurvey().getTheme().getButtonTextColor());
        } catch (final Exception e) {
            next.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
        next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        next.setGravity(Gravity.CENTER);

        next.setTypeface(Typeface.DEFAULT_BOLD);
        next.setId(54);
        paddingDpShort = (int) DisplayUtils.dpToPx(8.0F, this.context);
        next.setPadding(
                paddingDpShort + (int) DisplayUtils.dpToPx(20.0F, this.context),
                paddingDpShort,
                paddingDpShort + (int) DisplayUtils.dpToPx(20.0F, this.context),
                paddingDpShort);

        // Pressed and default colors come from the theme; if any theme getter throws, fixed red
        // colors are used instead.
        final StateListDrawable states = new StateListDrawable();
        try {
            youWonLayout.setBackgroundColor(controller.getSurvey().getTheme().getRewardBackgroundColor());
            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(controller.getSurvey().getTheme().getButtonPressedColor()));
            states.addState(StateSet.WILD_CARD,
                    new ColorDrawable(controller.getSurvey().getTheme().getButtonColor()));
        } catch (final Exception e) {
            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Color.parseColor("#FFC10A0C")));
            states.addState(StateSet.WILD_CARD,
                    new ColorDrawable(Color.parseColor("#FFF94244")));
        }

        @SuppressWarnings("deprecation")
        final Drawable oldGradient = states;
        try {
            next.setBackground(states); // newer version

        } catch (NoSuchMethodError e) { // older version
            next.setBackgroundDrawable(oldGradient);
        }

        // The continue button's click handling is delegated to NextButtonListener with this panel.
        next.setOnClickListener(new NextButtonListener(this));
        rewardLayout.addView(next, layoutParams);
    }

    /**
     * Closes the panel, notifies the close listener and sends the
     * matching completion or reward request
     *
     * @param isUserResponse true when the user has taken part (the survey was started); only then
     *                       is the survey reported, and the overlay does not bring the indicator back
     */
    public final void closePanel(final boolean isUserResponse) {

        // The listener is told first, before the panel is hidden and the network request is made.
        if (this.closeListener != null) {
            this.closeListener.onPanelClosed(isUserResponse);
        }

        // Assumes the panel is attached; getParent() must not be null here.
        View parent = (View) getParent();
        parent.setFocusableInTouchMode(false);
        parent.clearFocus();
        invalidate();

        dismissed = false;
        // Views are disabled so that no taps are taken while the panel animates out.
        DisplayUtils.setViewsEnabled(SurveyPanel.this, false);
        setVisibility(View.INVISIBLE);
        setVisibility(View.GONE);

        boolean isHardwareAccelerated = false;
        try {
            isHardwareAccelerated = isHardwareAccelerated();
        } catch (final NoSuchMethodError e) {
            // not available on old Android versions
        }

        // Only a non-hardware-accelerated view on 4.1.2 gets a plain one-second fade; everything
        // else uses animatePanel with the panel's position.
        if (!isHardwareAccelerated && osVersion.equalsIgnoreCase("4.1.2")) {
            final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000L);
            startAnimation(anim);
        } else {
            DisplayUtils.animatePanel(this, this.position, false);
        }

        // A survey is reported only when the user has taken part (isUserResponse); one left
        // unstarted stays on offer. An award claim is sent regardless of that flag.
        if (this.controller.getType() == SurveyType.SURVEY) {
            if (isUserResponse) {
                new CompleteSurveyTask(
                        DisplayUtils.getDeviceId(this.activity),
                        this.controller.getSurvey().getDetails().getId(),
                        this.testMode,
                        DisplayUtils.getMetaData(this.activity, "API_KEY")).execute();
            }

        } else if (this.controller.getType() == SurveyType.AWARD) {
            // Requires a non-null award for the AWARD type; types other than SURVEY and AWARD send
            // nothing.
            new ClaimRewardTask(
                    DisplayUtils.getDeviceId(this.activity),
                    this.controller.getAward().getCompetition().getId(),
                    this.testMode,
                    DisplayUtils.getMetaData(this.activity, "API_KEY")).execute();

        }
    }

    /**
     * Closes the panel for the overlay (back key, backdrop, state restore).
     *
     * @param isUserResponse passed on to closePanel
     */
    public final void close(final boolean isUserResponse) {
        closePanel(isUserResponse);
    }

    /**
     * Called by the overlay each time it has shown the panel: the survey starts with its intro,
     * an award result with its screen.
     */
    public final void onShown() {
        startSurvey();
    }

    public final boolean isOpen() {
        // Only VISIBLE counts as open; INVISIBLE and GONE both report closed.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * True once the question screen has been laid out (see LayoutListener).
     */
    public final boolean isSurveyStarted() {
        return questionsLoaded;
    }


    // Getters & Setters

    public final boolean isDismissed() {
        return dismissed;
    }

    public final void setDismissed() {
        dismissed = true;
    }

    /**
     * Must run after initLayout, which creates the SurveyScrollView cast here; it also re-enables
     * the views that onAnswerSelected disabled.
     */
    public final void refreshSurvey() {
        ((SurveyScrollView) scrollView).hideBackground();
        busy = false;

        DisplayUtils.setViewsEnabled(SurveyPanel.this, true);
        final Question q = this.controller.getSurvey().getQuestion(this.controller.getSurvey().getCurrentQuestionId());

        if (q != null) {
            // For a nonzero id the view scrolls to the top, renders the question into surveyLayout
            // and updates the indicator; for example with 5 questions and 3 remaining,
            // activeSegments is 5 - 3 + 1 = 3. An id of 0 instead posts ScrollTopRunnable after
            // 200ms.
            if (this.controller.getSurvey().getCurrentQuestionId() != 0) {
                this.scrollView.fullScroll(ScrollView.FOCUS_UP);
                this.scrollView.pageScroll(ScrollView.FOCUS_UP);
                q.render(this, this.surveyLayout);
                progressView.segmentCount = this.controller.getSurvey().getQuestionCount();
                progressView.activeSegments = this.controller.getSurvey().getQuestionCount() - q.getRemainingCount() + 1;
            } else {
                new Handler().postDelayed(new ScrollTopRunnable(this), 200);
            }

            ((SurveyScrollView) scrollView).resetShowTimer();
        } else {
            // No question for the current id: ReloadRunnable is posted after 200ms.
            new Handler().postDelayed(new ReloadRunnable(this), 200);
        }
    }

    /**
     * Posts CloseRunnable 200ms later, using the same delay as scheduleFinish.
     */
    public final void delayedClose() {
        new Handler().postDelayed(new CloseRunnable(this), 200);
    }

    public final void scheduleFinish() {
        new Handler().postDelayed(new FinishRunnable(this), 200);
    }

    /**
     * Rebuilds the whole panel. Order matters: addHeader creates headerStrip and the indicator
     * gets its id before the scroll view's BELOW and ABOVE rules refer to both.
     */
    public final void initLayout() {
        panelLoaded = true;
        questionsLoaded = false;
        removeAllViewsInLayout();
        contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setBackgroundColor(Color.parseColor("#E5EBEB"));
        addView(contentLayout, cParams);

        // noshow is false here, so the header close listener always gets false from this path.
        addHeader(contentLayout, false);
        final BackgroundView backgroundView = new BackgroundView(context);
        try {
            backgroundView.setPulseColor(controller.getSurvey().getTheme().getPollColor());
        } catch (Exception ignored) {

        }
        // The background view and the scroll view hold references to each other, so both links are
        // set before either is used.
        scrollView = new SurveyScrollView(context, backgroundView);
        backgroundView.setScrollView(scrollView);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setBackgroundColor(Color.parseColor("#E5EBEB"));

        try {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (final NoSuchMethodError ignored) {
        }

        surveyLayout = new RelativeLayout(context);
        scrollView.addView(surveyLayout);
        progressView = new StepIndicatorView(context);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margin of 38dp minus 3dp, each converted separately, places the indicator just
        // above the 38dp bottom button and overlapping it by 3dp.
        indicatorParams.setMargins(0, 0, 0, (int) DisplayUtils.dpToPx(38.0F, context) - (int) DisplayUtils.dpToPx(3.0F, context));
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int paddingVer = (int) DisplayUtils.dpToPx(2.0F, context);
        int paddingHor = (int) DisplayUtils.dpToPx(12.0F, context);

        progressView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        progressView.setId(18);
        progressView.backgroundColor = Color.parseColor("#FFFFFFFF");
        try {
            // The theme's poll color becomes both activeColor and the paint color; any exception
            // switches both to a fixed fallback.
            int pollColor = progressView.activeColor = controller.getSurvey().getTheme().getPollColor();
            progressView.activePaint.setColor(pollColor);
            progressView.invalidate();
        } catch (final Exception e) {
            progressView.activeColor = Color.parseColor("#FF78dec8");
            progressView.activePaint.setColor(progressView.activeColor);
            progressView.invalidate();
        }

        progressView.segmentCount = controller.getSurvey().getQuestionCount();
        // Same count as refreshSurvey: total questions minus remaining plus one, so the first
        // question lights one segment.
        progressView.activeSegments = controller.getSurvey().getQuestionCount() - controller.getSurvey().getRemainingQuestions() + 1;

        progressView.title = LabelProvider.getInstance().getProgressTitle();

        contentLayout.addView(progressView, indicatorParams);
        addBottomButton(contentLayout);

        RelativeLayout.LayoutParams sparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The scroll view fills the gap between the header strip and the step indicator.
        sparams.addRule(RelativeLayout.BELOW, headerStrip.getId());

        sparams.addRule(RelativeLayout.ABOVE, progressView.getId());
        scrollView.setFadingEdgeLength(0);
        scrollView.setPadding(0, 0, 0, DisplayUtils.toPixels(3, context));

        sparams.setMargins(0, 0, 0, DisplayUtils.toPixels(3, context));
        contentLayout.addView(scrollView, sparams);

        // The global layout listener receives this panel and reacts once the scroll view is laid
        // out.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));

        // Added last with default params, so it is drawn above the earlier children of
        // contentLayout.
        contentLayout.addView(backgroundView);
        // Renders the current question into the newly built layout.
        refreshSurvey();
        invalidate();
    }

    public final SurveyController getController() {
        return controller;
    }

    public final Position getPosition() {
        return position;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final ScrollView getScrollView() {
        return scrollView;
    }

    public final boolean isTestMode() {
        return testMode;
    }

    public final PollfishSurveyCompletedListener getCompletedListener() {
        return completedListener;
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Without a parent the incoming specs pass through unchanged.
        int desiredWidth, desiredHeight, w, h;
        w = widthMeasureSpec;
        h = heightMeasureSpec;

        View parent = (View) getParent();

        if (parent != null) {
            // Width is 80% of the parent, for example 1080px gives 864px.
            desiredWidth = (int) (parent.getWidth() * 0.80F);
            Rect visibleFrame = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            int windowTop = visibleFrame.top;
            // When the visible frame is shorter than the parent, the frame's top inset is
            // subtracted; for example a 1920px parent with a 72px top and 1848px visible height
            // gives 1848px before capping.
            desiredHeight = visibleFrame.height() < parent.getHeight() ? (parent.getHeight() - windowTop) : parent.getHeight();

            try {
                // Extra-large screens cap the size at 300 by 500 raw pixels; other screens only
                // cap the height at 1000, so the 1848px above becomes 1000px. A failure here keeps
                // the uncapped values.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    desiredWidth = desiredWidth > 300 ? 300 : desiredWidth;
                    desiredHeight = desiredHeight > 500 ? 500 : desiredHeight;
                } else {
                    desiredHeight = desiredHeight > 1000 ? 1000 : desiredHeight;
                }
            } catch (final Exception e) {
            }

            // Both dimensions are forced with EXACTLY, so the panel ignores what its children
            // would prefer.
            w = View.MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            h = View.MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(w, h);
    }
}
