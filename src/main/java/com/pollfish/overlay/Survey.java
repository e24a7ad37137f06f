/*
 * A RelativeLayout overlay stacking a translucent backdrop, a survey or award panel, an optional
 * edu view and a corner indicator button. setSurveyData wraps the received data in a
 * SurveyController, builds and positions these children, then calls the render callback;
 * showByDisplayMode picks what appears first from the data's display mode. The show, hide and
 * close methods move panelState among NOTHING, INDICATOR, EDU and PANEL, which restoreState reads
 * to tear down whatever is up, while onKeyDown checks eduShown and the panel for the back key.
 * Listener objects for indicator taps, animation ends and backdrop clicks call back into this
 * instance, and autoHide and the registration flags are static, shared by all instances.
 */
package com.pollfish.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pollfish.constants.DisplayMode;
import com.pollfish.constants.ImageKey;
import com.pollfish.constants.PanelState;
import com.pollfish.constants.Position;
import com.pollfish.constants.SurveyType;
import com.pollfish.interfaces.AnswerListener;
import com.pollfish.interfaces.CloseListener;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.RenderCallback;
import com.pollfish.survey.AwardData;
import com.pollfish.survey.SurveyController;
import com.pollfish.model.SurveyData;
import com.pollfish.survey.ThemeConfig;
import com.pollfish.resources.images.Drawables;
import com.pollfish.sync.SurveyFetchTask;
import com.pollfish.utils.DisplayUtils;
import com.pollfish.ui.EduView;
import com.pollfish.ui.SurveyPanel;

import java.util.HashMap;

public final class Survey extends RelativeLayout implements DialogInterface.OnDismissListener, PollfishSurveyCompletedListener, AnswerListener,
        CloseListener {
    // variables
    RelativeLayout  backdrop;
    /**
     * Built by setSurveyData; showPanel, and hideEdu when autoHide is on, read its type without a
     * null check, so they need it set first.
     */
    SurveyController controller           = null;
    /**
     * Null until setSurveyData builds it for an edu display mode, and set back to null by hideEdu
     * after removing it, in which case showEdu rebuilds it.
     */
    View             eduView               = null;
    /**
     * True between showEdu and hideEdu; onKeyDown checks it before the panel, so the back key
     * closes the edu view first.
     */
    boolean           eduShown              = false;
    boolean           completed             = false;
    /**
     * These three stay null unless the host activity implements the matching interface, and every
     * call site checks for null before using them.
     */
    PollfishOpenedListener             openedListener        = null;
    PollfishClosedListener             closedListener        = null;
    PollfishSurveyReceivedListener     receivedListener      = null;
    Button          indicatorButton;
    /**
     * Distance from the top or bottom edge, turned into the indicator's margin through
     * DisplayUtils.dpToPx in setSurveyData.
     */
    int offset                                                 = 0;
    /**
     * Tracks which view is up (NOTHING, INDICATOR, EDU or PANEL in this class); restoreState and
     * showByDisplayMode branch on it.
     */
    PanelState      panelState;
    boolean           testMode                                 = true;
    RenderCallback  renderCallback;
    ThemeConfig     theme;
    DisplayMode  displayMode;
    /**
     * Stays empty if reading the release fails, which never matches the fade-in check in
     * showIndicator and showPanel, so the slide path is used.
     */
    String              androidVersion                       = "";
    /**
     * Set from the top of the window's visible frame in setSurveyData and added to the top margin
     * of a top-placed indicator.
     */
    int                          statusBarHeight                      = 0;
    private Position             position;
    /**
     * Static, so one setAutoHide call affects every Survey; when true, closing the panel without a
     * user response shows the indicator again and hiding the edu view schedules a follow-up.
     */
    static boolean               autoHide                             = true;

    /**
     * Static and public, so these are shared by every Survey and writable from anywhere; this
     * class itself only touches workingMode and hasSentRegister, through its accessors.
     */
    public static boolean        workingMode                          = false;
    public static String         registerStatus                       = "false";
    public static String         registerNote                         = "false";
    public static boolean        hasSentRegister                      = false;

    /** Guards the QUEUE preference of answers waiting to be sent. */
    public static final Object   queueLock                            = new Object();
    /** Guards the check and set of surveyShown when queued answers have been sent. */
    public static final Object   overlayLock                          = new Object();
    /** False while the overlay is not attached (landscape on smaller screens). */
    boolean                      canShowSurvey                        = false;
    /**
     * The accessors below do no locking, so callers that test and then set this flag must hold
     * overlayLock themselves.
     */
    boolean                      surveyShown                          = false;

    // views
    SurveyPanel panel;
    Activity  activity;

    /**
     * Builds only the indicator button and the backdrop; the panel and edu view exist only after
     * setSurveyData, so the panel and edu methods need that call first.
     */
    public Survey(final Activity activity, final Context context,
                  final Position position, final int offset) {
        super(context);
        this.activity = activity;
        this.position = position;
        this.offset = offset;

        // transparent background
        setBackgroundColor(Color.TRANSPARENT);

        indicatorButton = new Button(context);

        // backdrop view
        backdrop = new RelativeLayout(activity);
        backdrop.setClickable(false);

        // initializations
        panelState = PanelState.NOTHING;
        completed = false;

        // initialize openedListener
        try {
            // A ClassCastException when the activity does not implement the interface is
            // swallowed, leaving the listener null; the same holds for the two casts below.
            openedListener = (PollfishOpenedListener) activity;
        } catch (final Exception e) {
        }

        // initialize closedListener
        try {
            closedListener = (PollfishClosedListener) activity;
        } catch (final Exception e) {
        }

        // initialize receivedListener
        try {
            receivedListener = (PollfishSurveyReceivedListener) activity;
        } catch (final Exception e) {
        }

        // initialize androidVersion
        try {
            androidVersion = Build.VERSION.RELEASE;
        } catch (final Exception e) {
        }
    }

    /**
     * Utility method.
     * 
     * Controls the mode of the indicator.
     */
    public static void setAutoHide(boolean shouldAutoHide) {
        autoHide = shouldAutoHide;
    }

    /**
     * Utility method.
     * 
     * Sets the workingMode identifier.
     */
    public static void setWorkingMode(boolean isInWorkingMode) {
        workingMode = isInWorkingMode;
    }

    /**
     * Utility method.
     * 
     * Sets the hasSentRegister identifier.
     */
    public static void setHasSentRegister(boolean isHasSentRegister) {
        Survey.hasSentRegister = isHasSentRegister;
    }

    /**
     * Utility method.
     * 
     * Returns the working mode identifier.
     */
    public static boolean isWorkingMode() {
        return workingMode;
    }

    /**
     * Utility method.
     * 
     * Returns the "has sent register" identifier.
     */
    public static boolean hasSentRegister() {
        return hasSentRegister;
    }

    /**
     * Returns whether the overlay may be shown, i.e. whether it is attached to the window.
     */
    public final boolean canShowSurvey() {
        return canShowSurvey;
    }

    /**
     * Sets whether the overlay may be shown.
     */
    public final void setCanShowSurvey(boolean canShowSurvey) {
        this.canShowSurvey = canShowSurvey;
    }

    /**
     * Returns whether the survey has already been requested for this overlay.
     */
    public final boolean isSurveyShown() {
        return surveyShown;
    }

    public final void setSurveyShown(boolean surveyShown) {
        this.surveyShown = surveyShown;
    }

    /**
     * Request focus from survey panels to get back ones.
     */
    @Override
    public final void requestOverlayFocus() {
        // Touch-mode focusability is needed for requestFocus to succeed on a touch device, and
        // holding focus lets onKeyDown receive the back key.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Utility method.
     * 
     * Shows the indicator with the default animation options.
     */
    public final void showIndicator(int delay) {
        invalidate();
        // The state becomes INDICATOR before the animation runs, so restoreState hides the
        // indicator even while it is still sliding in.
        panelState = PanelState.INDICATOR;
        indicatorButton.setVisibility(VISIBLE);

        boolean isHardwareAccelerated = false;
        try {
            // On platforms without isHardwareAccelerated the NoSuchMethodError leaves the flag
            // false, which picks the fade path only if the release string also matches.
            isHardwareAccelerated = indicatorButton.isHardwareAccelerated();
        } catch (final NoSuchMethodError nme) {
        }

        TranslateAnimation slideIn = null;

        if (isHardwareAccelerated == false && androidVersion.equalsIgnoreCase("4.1.2") == true) {
            // Fade in instead of sliding on 4.1.2 without hardware acceleration.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            // The fade starts at once regardless of delay and IndicatorAnimationListener is not
            // attached, so the click sound is not re-enabled by that listener on this path.
            fadeIn.setDuration(1500);
            indicatorButton.startAnimation(fadeIn);
            new Handler().post(new IndicatorFadeInRunnable(this));

        } else {
            // Build and start animation
            if (indicatorButton != null) {
                if (position == Position.TOP_LEFT) {
                    // Left positions start two button widths off to the left and slide to the
                    // final place: a 48 px wide button starts at x = -96. getWidth is 0 before the
                    // first layout, so the slide then covers no distance.
                    slideIn = new TranslateAnimation(-2 * indicatorButton.getWidth(), 0, 0, 0);

                } else if (position == Position.BOTTOM_LEFT) {
                    slideIn = new TranslateAnimation(-2 * indicatorButton.getWidth(), 0, 0, 0);

                } else if (position == Position.TOP_RIGHT) {
                    // Right positions mirror this, starting two widths to the right, e.g. +96 for
                    // a 48 px button.
                    slideIn = new TranslateAnimation(2 * indicatorButton.getWidth(), 0, 0, 0);

                } else if (position == Position.BOTTOM_RIGHT) {
                    slideIn = new TranslateAnimation(2 * indicatorButton.getWidth(), 0, 0, 0);

                } else {
                    // Any other position falls back to the left-side slide.
                    slideIn = new TranslateAnimation(-2 * indicatorButton.getWidth(), 0, 0, 0);
                }
                slideIn.setDuration(1500);
                // onPanelClosed passes 1000 and showByDisplayMode passes 0 for this start offset,
                // in milliseconds.
                slideIn.setStartOffset(delay);

                indicatorButton.startAnimation(slideIn);
            }

            // The listener is attached after startAnimation, so it is still set before the first
            // frame ends the animation. It is only reached when indicatorButton is non-null,
            // because slideIn is assigned only in that branch.
            slideIn.setAnimationListener(new IndicatorAnimationListener(this));
        }
    }

    /**
     * Sets the render callback of the card.
     */
    public final void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /**
     * Utility method.
     * 
     * Sets the received survey or award data and builds the panel, the edu
     * view and the indicator.
     */
    public final void setSurveyData(Object surveyData, boolean testMode) {

        // update test mode identifier
        this.testMode = testMode;
        // set the panel state as none
        panelState = PanelState.NOTHING;

        // With null data nothing is built, but renderCallback is still invoked at the end.
        if (surveyData != null) {

            // call the onPollfishSurveyReceived callback
            if (receivedListener != null) {
                // The received callback fires before any view is built, once per non-null data
                // object.
                receivedListener.onPollfishSurveyReceived();
            }

            // Only AwardData and SurveyData set controller, and the rest of this method reads
            // controller's type, so one of these two types is expected.
            if (surveyData instanceof AwardData) {
                controller = new SurveyController(surveyData, SurveyType.AWARD);
            } else if (surveyData instanceof SurveyData) {
                controller = new SurveyController(surveyData, SurveyType.SURVEY);
            }

            panel = new SurveyPanel(activity, position, controller, this, testMode);
            // Both setVisibility calls end in GONE, so the panel takes no layout space until
            // showPanel makes it visible.
            panel.setVisibility(INVISIBLE);
            panel.setVisibility(View.GONE);

            // PanelLayoutRunnable runs from the panel's message queue, after this method has
            // returned.
            panel.post(new PanelLayoutRunnable(this));

            LayoutParams params = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            // Translucent black drawn behind the panel and edu view; it stays GONE until showEdu
            // or showPanel.
            backdrop.setBackgroundColor(Color.parseColor("#55000000"));
            backdrop.setVisibility(INVISIBLE);
            backdrop.setVisibility(View.GONE);
            // Added before the panel and edu view, so RelativeLayout draws it underneath them.
            addView(backdrop, params);

            // add panel view
            LayoutParams panelParams = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            if (position == Position.BOTTOM_LEFT
                    || position == Position.TOP_LEFT) {
                panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            // Without a parent yet, no vertical rule is added and the panel keeps only its
            // horizontal alignment.
            View parentView = (View) getParent();
            if (parentView != null) {
                // Get status bar height
                Rect visibleRect = new Rect();
                activity.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(visibleRect);

                // This local shadows the statusBarHeight field, which is left untouched here and
                // set further down in this method.
                int statusBarHeight = visibleRect.top;

                int parentViewHeight = 0;
                // Example: a parent 1920 px tall with a visible frame 1848 px high and top 72
                // gives 1848 < 1920, so parentViewHeight = 1920 - 72 = 1848.
                if (visibleRect.height() < parentView.getHeight()) {
                    // Visible frame is shorter than the parent: leave out the status bar
                    parentViewHeight = parentView.getHeight() - statusBarHeight;
                } else {
                    parentViewHeight = parentView.getHeight();
                }

                // Masks screenLayout down to its size bits so the value compares directly with
                // SCREENLAYOUT_SIZE_XLARGE.
                final int screenSize = getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;

                // Extra-large screens center the panel once the usable height passes 500 px, other
                // sizes only past 1000 px; a 900 px height is centered on an extra-large screen
                // but bottom-aligned elsewhere.
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    // X Large size screen
                    if (parentViewHeight > 500) {
                        // Tall parent: center the panel vertically
                        panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        // Otherwise align the panel to the bottom
                        panelParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                } else {
                    // Other screen sizes
                    if (parentViewHeight > 1000) {
                        // Tall parent: center the panel vertically
                        panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        // Otherwise align the panel to the bottom
                        panelParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
            }
            addView(panel, panelParams);

            // displayMode decides what showByDisplayMode shows first and whether the edu view is
            // built just below.
            if (controller.getType() == SurveyType.AWARD) {
                displayMode = controller.getAward().getDisplayMode();
            } else {
                displayMode = controller.getSurvey().getDisplayMode();
            }

            if (displayMode == DisplayMode.SHOW_EDU
                    || displayMode == DisplayMode.SHOW_EDU_SLIDE) {
                // Built only for the two edu modes, dpToPx(250) wide, centered, and kept GONE
                // until showEdu.
                eduView = new EduView(this).createView(activity.getApplicationContext());
                LayoutParams param = new LayoutParams(
                        (int) DisplayUtils.dpToPx(250f, activity
                                .getApplicationContext()),
                        LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(eduView, param);
                eduView.setVisibility(INVISIBLE);
                eduView.setVisibility(View.GONE);
            }

            // ---------------------Indicator Setup---------------------
            Drawable indicatorDrawable = null;
            Drawable pressedDrawable = null;
            LayoutParams layoutParmForIndicatorButton = null;
            final Context context = getContext();

            boolean isDefaultIndicator = false;

            HashMap<ImageKey, Bitmap> imageBitmaps = null;

            if (controller.getType() == SurveyType.AWARD) {
                theme = controller.getAward().getTheme();
                imageBitmaps = controller.getAward().getImageBitmaps();
            } else {
                theme = controller.getSurvey().getTheme();
                imageBitmaps = controller.getSurvey().getImageBitmaps();
            }

            // A custom image is used only when the theme asks for it and the matching bitmap
            // (INDICATOR for surveys, YOUWON for awards) is present; otherwise the built-in
            // drawables apply.
            if (controller.getType() == SurveyType.SURVEY) {
                if (theme.isCustomIndicator() == true && imageBitmaps.get(ImageKey.INDICATOR) != null) {
                    final Bitmap indicatorBitmap = imageBitmaps.get(ImageKey.INDICATOR);

                    // The button is sized to half the bitmap's width and height, each passed
                    // through DisplayUtils.toPixels; a 96×90 bitmap gives toPixels(48) by
                    // toPixels(45), the same as the default size.
                    layoutParmForIndicatorButton = new LayoutParams(
                            DisplayUtils.toPixels(indicatorBitmap.getWidth() / 2,
                                    context), DisplayUtils.toPixels(indicatorBitmap
                            .getHeight() / 2, context));

                    try {
                        indicatorDrawable = new BitmapDrawable(getResources(),
                                indicatorBitmap);
                        // The same bitmap backs the pressed state, so a custom indicator shows no
                        // change when pressed.
                        pressedDrawable = new BitmapDrawable(getResources(),
                                indicatorBitmap);
                    } catch (final Exception e) {
                        // If creating the drawable throws, the built-in drawables below replace it
                        // and their 48×45 size replaces the size set above.
                        isDefaultIndicator = true;
                    }
                } else {
                    isDefaultIndicator = true;
                }

            } else {
                // AWARD
                if (theme.isCustomWonIndicator() == true && imageBitmaps.get(ImageKey.YOUWON) != null) {
                    final Bitmap indicatorBitmap = imageBitmaps.get(ImageKey.YOUWON);

                    layoutParmForIndicatorButton = new LayoutParams(
                            DisplayUtils.toPixels(indicatorBitmap.getWidth() / 2,
                                    context), DisplayUtils.toPixels(indicatorBitmap
                            .getHeight() / 2, context));

                    try {

                        indicatorDrawable = new BitmapDrawable(getResources(),
                                indicatorBitmap);
                        pressedDrawable = new BitmapDrawable(getResources(),
                                indicatorBitmap);
                    } catch (final Exception e) {
                        isDefaultIndicator = true;
                    }
                } else {
                    isDefaultIndicator = true;
                }
            }

            if (isDefaultIndicator == true) {

                // The built-in art depends on the side (left or right) and on survey versus award,
                // always at toPixels(48) by toPixels(45).
                layoutParmForIndicatorButton = new LayoutParams(
                        DisplayUtils.toPixels(48, activity.getApplicationContext()),
                        DisplayUtils.toPixels(45, activity.getApplicationContext()));

                if (position == Position.BOTTOM_LEFT
                        || position == Position.TOP_LEFT) {
                    if (controller.getType() == SurveyType.SURVEY) {
                        indicatorDrawable = Drawables.toDrawable(context,
                                Drawables.getIndicatorLeft(context));
                        pressedDrawable = Drawables.toDrawable(
                                context,
                                Drawables.getIndicatorLeftPressed(context));
                    } else {
                        indicatorDrawable = Drawables.toDrawable(context,
                                Drawables.getWonIndicatorLeft(context));
                        pressedDrawable = Drawables.toDrawable(
                                context,
                                Drawables.getWonIndicatorLeftPressed(context));
                    }
                } else {
                    if (controller.getType() == SurveyType.SURVEY) {
                        indicatorDrawable = Drawables.toDrawable(context,
                                Drawables.getIndicatorRight(context));
                        pressedDrawable = Drawables.toDrawable(
                                context,
                                Drawables.getIndicatorRightPressed(context));
                    } else {
                        indicatorDrawable = Drawables.toDrawable(context,
                                Drawables.getWonIndicatorRight(context));
                        pressedDrawable = Drawables.toDrawable(
                                context,
                                Drawables.getWonIndicatorRightPressed(context));
                    }
                }
            }

            // Vertical alignment of the indicator
            if (position == Position.BOTTOM_LEFT
                    || position == Position.BOTTOM_RIGHT) {
                // A position outside the four corners gets no vertical rule here, so
                // RelativeLayout places it at the top.
                layoutParmForIndicatorButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (position == Position.TOP_RIGHT
                    || position == Position.TOP_LEFT) {
                layoutParmForIndicatorButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            // Horizontal alignment of the indicator
            if (position == Position.BOTTOM_LEFT
                    || position == Position.TOP_LEFT) {
                layoutParmForIndicatorButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParmForIndicatorButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            // StateListDrawable uses the first state that matches, so the catch-all empty state
            // must be added last; pressed and focused both show pressedDrawable.
            final StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed},
                    pressedDrawable);
            states.addState(new int[]{android.R.attr.state_focused},
                    pressedDrawable);
            states.addState(new int[]{}, indicatorDrawable);

            try {
                // Platforms without setBackground throw NoSuchMethodError, which falls back to
                // setBackgroundDrawable.
                indicatorButton.setBackground(states);
            } catch (final NoSuchMethodError me) {
                indicatorButton.setBackgroundDrawable(states);
            }

            try {
                Rect visibleRect = new Rect();
                activity.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(visibleRect);
                // If the lookup throws, statusBarHeight keeps its previous value, 0 on the first
                // call.
                statusBarHeight = visibleRect.top;
            } catch (Exception e) {
            }

            if (position == Position.BOTTOM_LEFT
                    || position == Position.BOTTOM_RIGHT) {
                // Bottom positions lift the button by dpToPx(offset) from the bottom edge.
                layoutParmForIndicatorButton
                        .setMargins(
                                0,
                                0,
                                0,
                                (int) DisplayUtils
                                        .dpToPx(offset, activity.getApplicationContext()));
            } else if (position == Position.TOP_RIGHT
                    || position == Position.TOP_LEFT) {
                // Top positions push it down by dpToPx(offset) plus the status bar: if dpToPx
                // returns 20 and statusBarHeight is 50, the top margin is 70 px.
                layoutParmForIndicatorButton.setMargins(0, ((int) DisplayUtils
                                        .dpToPx(offset, activity.getApplicationContext()) + statusBarHeight), 0, 0);
            }

            // Hidden before it is added, so the button starts INVISIBLE, silent and with the
            // inactive click listener until showIndicator and setIndicatorClickListener run.
            hideIndicator();

            addView(indicatorButton, layoutParmForIndicatorButton);
        }

        // completed rendering, render callback
        renderCallback.onRendered(this);
    }

    /**
     * Utility method.
     * 
     * Closes the panel.
     */
    @Override
    public final void onPanelClosed(boolean isUserResponse) {
        if (closedListener != null) {
            closedListener.onPollfishClosed();
        }

        panelState = PanelState.NOTHING;

        backdrop.setVisibility(INVISIBLE);
        backdrop.setVisibility(View.GONE);

        // Turns off the drawing cache that showPanel turned on for the panel.
        panel.setDrawingCacheEnabled(false);

        // The indicator comes back only with autoHide on and when the close was not a user
        // response, sliding in after a 1000 ms offset.
        if (autoHide && !isUserResponse) {
            showIndicator(1000);
        }

        try {
            // getCurrentFocus returns null when nothing has focus; the exception that follows is
            // swallowed, so the keyboard is simply left as it is.
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (final Exception e) {
        }
    }

    /**
     * Restores the Pollfish state.
     */
    public final void restoreState() {
        // The state is forced to NOTHING at the end whichever branch ran, including when
        // panel.close leaves it unchanged.
        if (panelState != PanelState.NOTHING) {
            if (panelState == PanelState.INDICATOR) {
                hideIndicator();

            } else if (panelState == PanelState.PANEL) {
                panel.close(true);

            } else if (panelState == PanelState.EDU) {
                hideEdu();
            }
        }
        panelState = PanelState.NOTHING;
    }

    /**
     * Shows the appropriate view of Pollfish based on the displayMode.
     */
    public final void showByDisplayMode(boolean checkPanelState) {
        // Once onPollfishSurveyCompleted has run, nothing is shown whatever the arguments.
        if (completed == false) {
            // With checkPanelState false and state NOTHING the display mode is skipped and the
            // indicator shown at once; any state other than NOTHING does nothing.
            if (panelState == PanelState.NOTHING && checkPanelState) {
                if (displayMode == DisplayMode.DO_NOTHING) {
                    // Each runnable is queued on the view it concerns, so it runs later on the UI
                    // thread rather than inside this call.
                    indicatorButton.post(new ShowIndicatorRunnable(this));

                } else if (displayMode == DisplayMode.SHOW_EDU) {
                    // If the edu view is missing, both edu modes fall back to the indicator with
                    // no delay.
                    if (eduView != null) {
                        eduView.post(new ShowEduRunnable(this));
                    } else {
                        showIndicator(0);
                    }

                } else if (displayMode == DisplayMode.SHOW_EDU_SLIDE) {
                    if (eduView != null) {
                        eduView.post(new ShowEduSlideRunnable(this));
                    } else {
                        showIndicator(0);
                    }

                } else if (displayMode == DisplayMode.SHOW_SLIDE) {
                    // SHOW_SLIDE needs panel, so setSurveyData must have run with data; a mode not
                    // listed here shows nothing.
                    panel.post(new ShowSlideRunnable(this));
                }
            } else if (panelState == PanelState.NOTHING) {
                showIndicator(0);
            }
        }
    }

    /**
     * Utility method.
     * 
     * Click listener for the indicator button.
     */
    public final void setIndicatorClickListener() {

        // hideIndicator swaps in InactiveIndicatorClickListener, so after each hide this must run
        // again for taps to open the panel.
        indicatorButton.setOnClickListener(new IndicatorClickListener(this));
    }

    /**
     * Utility method. Hides the indicator.
     */
    public final void hideIndicator() {
        invalidate();
        panelState = PanelState.NOTHING;
        indicatorButton.setVisibility(INVISIBLE);
        indicatorButton.setOnClickListener(new InactiveIndicatorClickListener(this));
        // The click sound stays off until IndicatorAnimationListener turns it back on at the end
        // of a slide-in.
        indicatorButton.setSoundEffectsEnabled(false);
    }

    /**
     * Utility method. Shows the EduView of Pollfish.
     */
    public final void showEdu() {
        if (openedListener != null) {
            openedListener.onPollfishOpened();
        }
        panelState = PanelState.EDU;

        // Focus lets onKeyDown see the back key, which eduShown then routes to hideEdu.
        setFocusableInTouchMode(true);
        requestFocus();
        eduShown = true;

        backdrop.setVisibility(VISIBLE);
        backdrop.setSoundEffectsEnabled(false);
        backdrop.setOnClickListener(new EduBackdropClickListener(this));

        // size
        LayoutParams param = new LayoutParams(
                (int) DisplayUtils.dpToPx(250f, activity
                        .getApplicationContext()),
                LayoutParams.WRAP_CONTENT);
        // These params are used only when the edu view has to be rebuilt, which happens after
        // hideEdu has removed it.
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (eduView != null) {
            eduView.setVisibility(VISIBLE);
        } else {
            // get the view
            final EduView eduViewBuilder = new EduView(this);
            this.eduView = eduViewBuilder.createView(activity
                    .getApplicationContext());
            this.eduView.setVisibility(INVISIBLE);
            // The rebuilt view gets the same 250 dp centered layout that setSurveyData uses and is
            // added on top of the existing children.
            addView(this.eduView, param);
        }

        this.eduView.setVisibility(VISIBLE);
    }

    /**
     * Utility method. Hides the EduView of Pollfish.
     */
    public final void hideEdu() {
        if (closedListener != null) {
            closedListener.onPollfishClosed();
        }
        panelState = PanelState.NOTHING;

        setFocusableInTouchMode(false);
        clearFocus();

        eduShown = false;

        if (eduView != null) {
            try {
                // The view is removed and dropped, so a later showEdu builds a new one.
                removeView(eduView);
            } catch (final Exception e) {
            }
            eduView = null;
        }

        backdrop.setVisibility(INVISIBLE);
        backdrop.setVisibility(View.GONE);

        // The follow-up runs 200 ms later through a Handler on the current thread, and only for
        // the two edu modes; any other mode does nothing here.
        if (autoHide) {
            DisplayMode displayMode;

            if (controller.getType() == SurveyType.SURVEY) {
                displayMode = controller.getSurvey().getDisplayMode();
            } else {
                displayMode = controller.getAward().getDisplayMode();
            }

            if (displayMode == DisplayMode.SHOW_EDU) {
                new Handler().postDelayed(new AfterEduIndicatorRunnable(this), 200);

            } else if (displayMode == DisplayMode.SHOW_EDU_SLIDE) {
                new Handler().postDelayed(new AfterEduSlideRunnable(this), 200);
            }
        }
    }

    /**
     * Utility method. Shows the panel of survey/rewards.
     */
    public final void showPanel() {
        if (openedListener != null) {
            openedListener.onPollfishOpened();
        }
        // hideIndicator sets NOTHING, so PANEL has to be assigned after this call.
        hideIndicator();

        panelState = PanelState.PANEL;

        setFocusableInTouchMode(true);
        requestFocus();

        // The drawing cache stays on until onPanelClosed turns it off.
        panel.setDrawingCacheEnabled(true);

        if (controller.getType() == SurveyType.SURVEY) {
            // A survey fetch sends the device id, the survey id, testMode and the API_KEY
            // meta-data value; an award fetch sends 0 in place of the survey id.
            final SurveyFetchTask surveyFetchTask = new SurveyFetchTask(
                    DisplayUtils.getDeviceId(activity), controller
                    .getSurvey().getSurveyId(), testMode,
                    DisplayUtils.getMetaData(activity, "API_KEY"));
            surveyFetchTask.execute();
        } else if (controller.getType() == SurveyType.AWARD) {
            final SurveyFetchTask creditFetchTask = new SurveyFetchTask(
                    DisplayUtils.getDeviceId(activity), 0, testMode,
                    DisplayUtils.getMetaData(activity, "API_KEY"));
            creditFetchTask.execute();
        }

        boolean isHardwareAccelerated = false;
        try {
            isHardwareAccelerated = panel.isHardwareAccelerated();
        } catch (final NoSuchMethodError nme) {
        }

        // Same release check as showIndicator, but the fade lasts 1000 ms; other cases use
        // DisplayUtils.animatePanel with the position.
        if (isHardwareAccelerated == false && androidVersion.equalsIgnoreCase("4.1.2") == true) {
            // Fade in instead of sliding on 4.1.2 without hardware acceleration.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1000);
            panel.startAnimation(fadeIn);

        } else {
            DisplayUtils.animatePanel(panel, position, true);
        }

        // Made VISIBLE after the animation starts; it has been GONE since setSurveyData.
        panel.setVisibility(VISIBLE);

        DisplayUtils.setViewsEnabled(panel, true);

        panel.onShown();

        backdrop.setVisibility(VISIBLE);
        backdrop.setSoundEffectsEnabled(false);
        // Backdrop and panel taps go to their own listeners with click sounds off.
        backdrop.setOnClickListener(new PanelBackdropClickListener(this));

        panel.setSoundEffectsEnabled(false);
        panel.setOnClickListener(new PanelClickListener(this));

    }

    /**
     * Utility method.
     * 
     * Returns the position of the Pollfish Button.
     * 
     * @return Position
     */
    public final Position getPosition() {
        return position;
    }

    /**
     * Returns the SurveyController of Pollfish.
     * 
     * @return SurveyController
     */
    public final SurveyController getController() {
        return controller;
    }

    /**
     * Returns the activity that Pollfish was initialized.
     * 
     * @return Activity
     */
    public final Activity getActivity() {
        return activity;
    }

    /**
     * Method that is called when a dialog is dismissed.
     */
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // Only a SURVEY controller whose state reads 0 is dropped; award controllers and other
        // states are kept, and after a drop the methods that read controller need setSurveyData
        // again.
        if (controller != null
                && controller.getType() == SurveyType.SURVEY
                && (controller.getSurvey().getState() == 0)) {
            controller = null;
        }
    }

    /**
     * Method that catches the on onKeyDown event.
     * 
     * @return boolean
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // On the back key: when the edu view or open panel is dismissed, the key is
        // consumed; otherwise it goes to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Focus is requested again on every back press so later keys keep reaching this view.
            setFocusableInTouchMode(true);
            requestFocus();

            if (eduShown) {
                hideEdu();
                return true;
            }

            if (panel != null && panel.isOpen()) {
                // A started survey closes with true, while an unstarted one and any award close
                // with false; the key is consumed in all three cases.
                if (controller.getType() == SurveyType.SURVEY) {
                    if (panel.isSurveyStarted()) {
                        panel.close(true);
                    } else {
                        panel.close(false);
                    }
                } else {
                    panel.close(false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called when Pollfish is completed his work.
     */
    @Override
    public final void onPollfishSurveyCompleted() {
        // Nothing in this class clears completed again, so showByDisplayMode stays a no-op for
        // this overlay from now on.
        completed = true;
    }
}
