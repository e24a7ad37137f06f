package com.pollfish.survey;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The card of a radio or multi-choice question. It holds the content layout that
 * CardLayoutListener fills with the title, subtitle, options and Submit button.
 */
final class PollFragment extends RelativeLayout {
    final CardState state = new CardState();

    PollFragment(Context context) {
        super(context);
        // Set in the constructor, before any layout listener runs, so the listeners always find
        // the content layout.
        state.layout = new RelativeLayout(context);
        addView(state.layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
