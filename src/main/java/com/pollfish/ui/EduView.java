package com.pollfish.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pollfish.overlay.Survey;
import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.utils.DisplayUtils;

/**
 * The explainer card of the SHOW_EDU display modes: a short text and a button. The overlay gives
 * it its 250 dp width and centres it; the button dismisses it through survey.hideEdu(), which
 * then brings the indicator or the panel.
 */
public final class EduView {

    final Survey survey;

    public EduView(final Survey survey) {
        this.survey = survey;
    }

    /**
     * Builds the card.
     */
    public final View createView(final Context context) {
        // 14 dp on every side. At density 2.0 this is 28 px, truncated to whole pixels.
        final int padding = (int) DisplayUtils.dpToPx(14.0F, context);

        final LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(padding, padding, padding, padding);
        // Taps on the card must not reach the backdrop, which would dismiss it.
        card.setClickable(true);

        final GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFFFF"));
        background.setCornerRadius(DisplayUtils.dpToPx(6.0F, context));
        // setBackgroundDrawable also exists on old API levels that have no setBackground.
        card.setBackgroundDrawable(background);

        final TextView text = new TextView(context);
        text.setText(LabelProvider.getInstance().getEduText());
        text.setTextColor(Color.parseColor("#FF2E2E2E"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        // Full width, so the centred text wraps inside the card.
        card.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final Button button = new Button(context);
        button.setText(LabelProvider.getInstance().getContinueLabel());
        // The listener keeps this EduView in order to reach survey.hideEdu().
        button.setOnClickListener(new EduButtonListener(this));
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same padding also separates the button from the text above it.
        buttonParams.setMargins(0, padding, 0, 0);
        card.addView(button, buttonParams);

        return card;
    }
}
