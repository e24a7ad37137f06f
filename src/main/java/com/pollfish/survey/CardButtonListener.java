/*
 * Builds the submit step of a poll card. It fades in the options layout and, for rectangle-type
 * options only, adds a dark full-width submit button below them. CardLayoutListener registers it
 * on the options layout's view tree observer. It then runs on every later global layout pass, so
 * the shared fragment state flag buttonAdded limits the work to the first pass. A tap on the
 * button goes to MultichoiceSubmitListener, which reaches the checked options back through this
 * listener's cardListener.
 */
package com.pollfish.survey;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pollfish.constants.LayoutType;
import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.utils.DisplayUtils;

final class CardButtonListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CardLayoutListener cardListener;

    CardButtonListener(CardLayoutListener cardListener) {
        this.cardListener = cardListener;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener is never removed, so this flag is what stops later layout passes from
        // fading in again or adding a second button.
        if (this.cardListener.fragment.state.buttonAdded)
            return;

        // One 100 ms fade from transparent to opaque, used by both the options layout and the
        // submit button.
        AlphaAnimation customAnimation = new AlphaAnimation(0.0F, 1.0F);
        customAnimation.setDuration(100L);
        this.cardListener.fragment.state.optionsLayout.startAnimation(customAnimation);
        this.cardListener.fragment.state.optionsLayout.setVisibility(View.VISIBLE);

        // Other layout types get no button, but buttonAdded is still set at the end, so this
        // branch is not tried again.
        if (this.cardListener.fragment.state.optionsLayout.getLayoutType() == LayoutType.RECTANGLES_TYPE) {
            this.cardListener.fragment.state.submitButton = new Button(this.cardListener.context);
            // The button is hidden, started on the fade, then shown, so it comes in through the
            // same fade as the options.
            this.cardListener.fragment.state.submitButton.setVisibility(View.INVISIBLE);
            this.cardListener.fragment.state.submitButton.startAnimation(customAnimation);
            this.cardListener.fragment.state.submitButton.setVisibility(View.VISIBLE);
            this.cardListener.fragment.state.submitButton.setText(LabelProvider.getInstance().getSubmitLabel());
            // OR-ing with -16777216 (0xFF000000) forces the alpha byte to full, so the text is
            // opaque white.
            this.cardListener.fragment.state.submitButton.setTextColor(-16777216 | Color.parseColor("#FFFFFF"));
            this.cardListener.fragment.state.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            this.cardListener.fragment.state.submitButton.setPadding(0, (int) DisplayUtils.dpToPx(4.0F, this.cardListener.context), 0, (int) DisplayUtils.dpToPx(4.0F, this.cardListener.context));

            // Full width and 38 dp tall, with margins of 10 dp left, 3 dp top, 14 dp right and
            // none below.
            RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(38.0F, this.cardListener.context));
            submitParams.setMargins((int) DisplayUtils.dpToPx(10.0F, this.cardListener.context), (int) DisplayUtils.dpToPx(3.0F, this.cardListener.context), (int) DisplayUtils.dpToPx(14.0F, this.cardListener.context), 0);
            // Below the options layout, whose id was set to 17 in
            // CardContentLayoutListener.
            submitParams.addRule(RelativeLayout.BELOW, this.cardListener.fragment.state.optionsLayout.getId());

            StateListDrawable draw = new StateListDrawable();
            // The button turns darker while pressed.
            // The wildcard state must come last, because states match in order.
            draw.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#000000")));
            draw.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#2e2e2e")));

            // older platforms lack setBackground
            try {
                this.cardListener.fragment.state.submitButton.setBackground(draw);
            } catch (NoSuchMethodError e) {
                this.cardListener.fragment.state.submitButton.setBackgroundDrawable(draw);
            }

            this.cardListener.fragment.state.submitButton.setOnClickListener(new MultichoiceSubmitListener(this));
            // The button is added to the fragment's root layout, as a sibling of the options
            // layout. That lets the BELOW rule resolve against id 17.
            this.cardListener.fragment.state.layout.addView(this.cardListener.fragment.state.submitButton, submitParams);

        }

        this.cardListener.fragment.state.buttonAdded = true;
    }
}
