/*
 * Builds the fixed top of a text poll on its first global layout. It adds a centred 18 sp black
 * title with id 11 and a 9 sp grey subtitle with id 13 below it to the container's root layout.
 * Unlike the card version, it leaves the container's layout params as they are and gives the
 * subtitle no bottom margin. It then registers TextContentLayoutListener on the subtitle so the
 * answer header is added on a later pass, and sets built so this runs only once.
 */
package com.pollfish.survey;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.utils.DisplayUtils;

final class TextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextPollContainer container;
    final BooleanQuestion question;
    final Context context;

    TextLayoutListener(TextPollContainer container, BooleanQuestion question, Context context) {
        this.container = container;
        this.question = question;
        this.context = context;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.container.state.built)
            return;


        TextView titleText = new TextView(this.context);
        titleText.setText(this.container.state.title);
        titleText.setTextColor(Color.parseColor("#000000"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        titleText.setGravity(Gravity.CENTER);
        titleText.setId(11);
        // As in the card version, full width with WRAP_CONTENT height.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, (int) DisplayUtils.dpToPx(12.0F, this.context), 0, 0);
        // 4 dp of padding on each side. The 12 dp top margin is the only space above the title.
        titleText.setPadding((int) DisplayUtils.dpToPx(4.0F, this.context), 0, (int) DisplayUtils.dpToPx(4.0F, this.context), 0);
        this.container.state.layout.addView(titleText, titleParams);

        TextView subtitleText = new TextView(this.context);
        subtitleText.setText(LabelProvider.getInstance().getSubtitle());
        subtitleText.setTextColor(Color.parseColor("#747577"));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setId(13);
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // titleText id 11 is the anchor.
        subtitleParams.addRule(RelativeLayout.BELOW, titleText.getId());
        subtitleParams.setMargins(0, (int) DisplayUtils.dpToPx(2.0F, this.context), 0, 0);
        this.container.state.layout.addView(subtitleText, subtitleParams);


        // The header's minimum height uses the measured heights of the title and subtitle, so the
        // header is added in a later layout pass rather than here.
        subtitleText.getViewTreeObserver().addOnGlobalLayoutListener(new TextContentLayoutListener(this, subtitleText));

        this.container.state.built = true;
    }
}
