package com.pollfish.survey;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view of a boolean question. It holds the content layout that TextLayoutListener fills with
 * the title, subtitle and the two options.
 */
final class TextPollContainer extends RelativeLayout {
    final CardState state = new CardState();

    TextPollContainer(Context context) {
        super(context);
        // The content layout fills the whole container, so whatever is added to it later takes its
        // size from here.
        state.layout = new RelativeLayout(context);
        addView(state.layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
