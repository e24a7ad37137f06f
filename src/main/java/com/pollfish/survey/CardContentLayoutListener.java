/*
 * Inserts the answer options layout into the card once the subtitle has been laid out, and
 * stretches it so the card's children fill the root layout's height. It uses the options layout
 * that CardLayoutListener created and the subtitle it passes in. It sets contentAdded so that
 * later layout passes return at once.
 */
package com.pollfish.survey;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class CardContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CardLayoutListener cardListener;
    final TextView subtitleText;

    CardContentLayoutListener(CardLayoutListener cardListener, TextView subtitleText) {
        this.cardListener = cardListener;
        this.subtitleText = subtitleText;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.cardListener.fragment.state.contentAdded)
            return;
        RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // id 17 is set next so the submit button can anchor under the options.
        optionsParams.addRule(RelativeLayout.BELOW, this.subtitleText.getId());
        this.cardListener.fragment.state.optionsLayout.setId(17);
        this.cardListener.fragment.state.optionsLayout.setAnswers(this.cardListener.question.getAnswers());
        this.cardListener.fragment.state.optionsLayout.setSelectionListener(this.cardListener.fragment.state.selectionListener);
        this.cardListener.fragment.state.optionsLayout.setCompletionListener(this.cardListener.fragment.state.completionListener);
        this.cardListener.fragment.state.layout.addView(this.cardListener.fragment.state.optionsLayout, optionsParams);
        // Sums each child's height minus its vertical padding, and the options layout, just added
        // and not yet laid out, counts as 0. For example, a 600 px root with a 48 px title and a
        // 16 px subtitle, none padded, leaves a minimum options height of 536 px.
        int childrenHeightSum = 0;
        for (int x = 0; x < this.cardListener.fragment.state.layout.getChildCount(); x++) {
            childrenHeightSum += (this.cardListener.fragment.state.layout.getChildAt(x).getHeight() - this.cardListener.fragment.state.layout.getChildAt(x).getPaddingBottom()) - this.cardListener.fragment.state.layout.getChildAt(x).getPaddingTop();
        }
        this.cardListener.fragment.state.optionsLayout.setMinimumHeight(this.cardListener.fragment.state.layout.getHeight() - childrenHeightSum);
        this.cardListener.fragment.state.contentAdded = true;
    }
}
