package com.pollfish.survey;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.constants.DisplayMode;
import com.pollfish.constants.ImageKey;
import com.pollfish.interfaces.AnswerListener;
import com.pollfish.resources.images.Drawables;
import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.ui.EmailEditText;
import com.pollfish.ui.SurveyPanel;
import com.pollfish.utils.DisplayUtils;

import java.util.HashMap;

/**
 * The parsed result of a competition, sent by the service instead of a survey. In the panel it is
 * the result screen: the message, and when won the email form that claims the award.
 */
public final class AwardData {

    String message;
    /**
     * Decides whether the congrats image and the email form are built. A lost result shows only
     * the logo and the message.
     */
    boolean won;
    Competition competition;

    /**
     * The host activity. The email form reads the API key and the device id through it.
     */
    Activity activity;

    DisplayMode displayMode;
    /**
     * Must be set before createView, which reads its colours with no fallback, unlike Award's
     * screen.
     */
    ThemeConfig theme;

    /**
     * Filled by ResultImageDownloadTask under ImageKey.LOGO, INDICATOR and YOUWON.
     */
    HashMap<ImageKey, Bitmap> imageBitmaps = new HashMap<ImageKey, Bitmap>();

    /**
     * Where the email form posts (the result's optional "claim_url").
     */
    String claimUrl;

    AnswerListener answerListener;

    public AwardData(String message, boolean won, Competition competition, Activity activity, DisplayMode displayMode, ThemeConfig theme) {
        this.message = message;
        this.won = won;
        this.competition = competition;
        this.activity = activity;
        this.displayMode = displayMode;
        this.theme = theme;
    }

    public final Competition getCompetition() {
        return competition;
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

    public final void setClaimUrl(String claimUrl) {
        this.claimUrl = claimUrl;
    }

    /**
     * Stored before createView, so that the email field can hand the back key to the overlay.
     */
    public final void setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    /**
     * The panel calls back showScreen(this), which builds the view.
     */
    public final void show(SurveyPanel panel) {
        panel.showScreen(this);
    }

    /**
     * Builds the result screen: logo, the congrats image when won, the message (it says what was
     * won) and, when won, the email form (field, error text and submit button).
     */
    public final View createView(Activity activity) {
        ScrollView screen = new ScrollView(activity);
        screen.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        screen.setBackgroundColor(theme.getRewardBackgroundColor());

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // WRAP_CONTENT height inside the ScrollView lets the content grow past the screen and
        // scroll.
        screen.addView(content, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT,
                ScrollView.LayoutParams.WRAP_CONTENT));

        // The unit of spacing on this screen: the form's side margins are twice this value, and
        // its bottom margin is this value.
        int padding = (int) DisplayUtils.dpToPx(10.0F, activity);

        // The custom logo is used only when the theme asks for it and the image was downloaded,
        // as in the survey header.
        ImageView logo = new ImageView(activity);
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        if (theme.hasCustomLogo() && imageBitmaps.get(ImageKey.LOGO) != null) {
            logo.setImageBitmap(imageBitmaps.get(ImageKey.LOGO));
        } else {
            logo.setImageBitmap(Drawables.getLogo(activity));
        }
        // Fixed at 48 dp high. FIT_XY stretches the bitmap to the full width, whatever its aspect
        // ratio.
        content.addView(logo, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.dpToPx(48.0F, activity)));

        if (won) {
            ImageView congrats = new ImageView(activity);
            // CENTER_INSIDE keeps the image's aspect ratio and scales it only down, never up.
            congrats.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            congrats.setPadding(0, padding, 0, 0);
            congrats.setImageBitmap(Drawables.getCongratsImage(activity));
            content.addView(congrats, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#FFFFFFFF"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        content.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (won) {
            LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // One params object for the field, the error text and the button, so all three line
            // up: 2 × padding at the sides and padding below each.
            formParams.setMargins(padding * 2, 0, padding * 2, padding);

            // Gets answerListener as it is now, so setAnswerListener must be called before
            // createView.
            EmailEditText emailField = new EmailEditText(activity, answerListener);
            emailField.setHint("Email");
            emailField.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            emailField.setTextColor(Color.parseColor("#FF000000"));
            emailField.setPadding(padding, padding, padding, padding);
            content.addView(emailField, formParams);

            // Hidden until EmailSubmitListener finds the email invalid.
            TextView errorText = new TextView(activity);
            errorText.setText("Please enter a valid email address");
            errorText.setTextColor(Color.parseColor("#FFC10A0C"));
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            errorText.setGravity(Gravity.CENTER);
            // GONE takes no space, so the button sits right under the field until the error is
            // shown.
            errorText.setVisibility(View.GONE);
            content.addView(errorText, formParams);

            Button submit = new Button(activity);
            submit.setText(LabelProvider.getInstance().getSubmitLabel());
            submit.setTextColor(theme.getButtonTextColor());
            submit.setBackgroundColor(theme.getButtonColor());
            submit.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(submit, formParams);

            // The holder gets the result to claim and the two views to lock while sending. The
            // listener also gets the error text to reveal.
            submit.setOnClickListener(new EmailSubmitListener(
                    new EmailFormHolder(this, emailField, submit), this, emailField, errorText));
        }

        return screen;
    }
}
