/*
 * Builds the fixed part of a poll card on the first global layout. The fragment is made to fill
 * its parent, a centred black title and a small grey subtitle are stacked at the top of the
 * fragment's root layout, and an invisible, themed options layout is created. Two more layout
 * listeners then finish the card: CardContentLayoutListener on the subtitle adds the options, and
 * CardButtonListener on the options layout adds the submit button. None of these listeners is
 * removed, so the built flag in the shared fragment state stops this from running again.
 */
package com.pollfish.survey;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.overlay.OptionsLayout;
import com.pollfish.utils.DisplayUtils;

final class CardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PollSession question;
    final PollFragment fragment;
    final Context context;

    CardLayoutListener(PollFragment fragment, PollSession question, Context context) {
        this.fragment = fragment;
        this.question = question;
        this.context = context;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.fragment.state.built)
            return;

        RelativeLayout.LayoutParams fragmentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.fragment.setLayoutParams(fragmentParams);

        TextView titleText = new TextView(this.context);
        titleText.setText(this.fragment.state.title);
        titleText.setTextColor(Color.parseColor("#000000"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        titleText.setGravity(Gravity.CENTER);
        // Id 11 is the anchor for the subtitle's BELOW rule. The subtitle takes 13 and the options
        // layout 17 in the same way.
        titleText.setId(11);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        titleParams.setMargins(0, (int) DisplayUtils.dpToPx(12.0F, this.context), 0, 0);
        titleText.setPadding((int) DisplayUtils.dpToPx(4.0F, this.context), 0, (int) DisplayUtils.dpToPx(4.0F, this.context), 0);
        this.fragment.state.layout.addView(titleText, titleParams);

        TextView subtitleText = new TextView(this.context);
        subtitleText.setText(LabelProvider.getInstance().getSubtitle());
        subtitleText.setTextColor(Color.parseColor("#747577"));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setId(13);
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        subtitleParams.addRule(RelativeLayout.BELOW, titleText.getId());
        subtitleParams.setMargins(0, (int) DisplayUtils.dpToPx(2.0F, this.context), 0, (int) DisplayUtils.dpToPx(2.0F, this.context));
        this.fragment.state.layout.addView(subtitleText, subtitleParams);

        // Created here but added to the layout only by CardContentLayoutListener. It stays
        // invisible until CardButtonListener fades it in.
        this.fragment.state.optionsLayout = new OptionsLayout(this.context);

        this.fragment.state.optionsLayout.setSettings(this.fragment.state.controller.getSurvey().getTheme());
        this.fragment.state.optionsLayout.setVisibility(View.INVISIBLE);

        // The options' minimum height uses the measured heights of the title and subtitle, so the
        // options are added in a later layout pass rather than here.
        subtitleText.getViewTreeObserver().addOnGlobalLayoutListener(new CardContentLayoutListener(this, subtitleText));

        this.fragment.state.built = true;

        //Add last View after layout created

        this.fragment.state.optionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new CardButtonListener(this));

    }
}
