/*
 * Adds the answer header layout to a text poll once the subtitle has been laid out, in the same
 * way as the card version. The header is a themed OptionsLayout with id 17, placed below the
 * subtitle and given the question's answers and the shared selection and completion listeners. It
 * is stretched so the children fill the root layout's height. headerAdded is set so later passes
 * return early, and TextFadeInListener is registered to reveal the header.
 */
package com.pollfish.survey;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.overlay.OptionsLayout;
import com.pollfish.utils.DisplayUtils;

final class TextContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextLayoutListener textListener;
    final TextView subtitleText;

    TextContentLayoutListener(TextLayoutListener textListener, TextView subtitleText) {
        this.textListener = textListener;
        this.subtitleText = subtitleText;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.textListener.container.state.headerAdded)
            return;

        /* Header layout */
        this.textListener.container.state.headerView = new OptionsLayout(this.textListener.context);
        this.textListener.container.state.headerView.setSettings(this.textListener.container.state.controller.getSurvey().getTheme());
        // Kept invisible here, and TextFadeInListener shows it later with a delayed fade.
        this.textListener.container.state.headerView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 12 dp above and nothing below. Margins are not part of the height sum below, so this
        // margin is not taken off the minimum height.
        optionsParams.setMargins(0, (int) DisplayUtils.dpToPx(12.0F, this.textListener.context), 0, (int) DisplayUtils.dpToPx(0.0F, this.textListener.context));
        optionsParams.addRule(RelativeLayout.BELOW, this.subtitleText.getId());
        this.textListener.container.state.headerView.setId(17);
        this.textListener.container.state.headerView.setAnswers(this.textListener.question.getAnswers());
        this.textListener.container.state.headerView.setSelectionListener(this.textListener.container.state.selectionListener);
        this.textListener.container.state.headerView.setCompletionListener(this.textListener.container.state.completionListener);
        this.textListener.container.state.layout.addView(this.textListener.container.state.headerView, optionsParams);
        // Same sum as on the card. A 500 px root minus a 50 px title and a 14 px subtitle, with
        // the new header still at 0, gives a minimum of 436 px.
        int childrenHeightSum = 0;
        for (int x = 0; x < this.textListener.container.state.layout.getChildCount(); x++) {
            childrenHeightSum += (this.textListener.container.state.layout.getChildAt(x).getHeight() - this.textListener.container.state.layout.getChildAt(x).getPaddingBottom()) - this.textListener.container.state.layout.getChildAt(x).getPaddingTop();
        }
        this.textListener.container.state.headerView.setMinimumHeight(this.textListener.container.state.layout.getHeight() - childrenHeightSum);
        this.textListener.container.state.headerAdded = true;

        this.textListener.container.state.headerView.getViewTreeObserver().addOnGlobalLayoutListener(new TextFadeInListener(this));
    }
}
