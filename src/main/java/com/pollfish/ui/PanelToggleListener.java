/*
 * Opens and closes a panel of survey text over the owning panel when its toggle is clicked,
 * choosing the branch by the toggle's checked state. Opening adds the scroll view under the header
 * strip and fills it with a vertical column of four text views: a description title and text, then
 * a details title and terms. It then recolors the toggle with the survey theme's accent and starts
 * an upload task; closing removes all of it and resets the toggle. The owner's shared layoutParams
 * field is overwritten at each step, so it ends up holding the params given to the text views.
 */
package com.pollfish.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.sync.UploadTask;
import com.pollfish.utils.DisplayUtils;

/**
 * Holds only references; the open or closed state lives in the toggle view's checked flag.
 */
final class PanelToggleListener implements View.OnClickListener {
    final SurveyPanel owner;
    final com.pollfish.ui.ToggleCheckView toggleView;
    final ScrollView scrollView;
    final RelativeLayout container;
    final Position position;

    PanelToggleListener(SurveyPanel owner, ToggleCheckView toggleView, ScrollView scrollView, RelativeLayout container, final Position position) {
        this.owner = owner;
        this.toggleView = toggleView;
        this.scrollView = scrollView;
        this.container = container;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if(!toggleView.isChecked()) {
            try {
                // Any exception while reading the theme falls back to a fixed background color.
                scrollView.setBackgroundColor(owner.controller.getSurvey().getTheme().getAccentColor());

            } catch(Exception e) {
                scrollView.setBackgroundColor(Color.parseColor("#68D4D6"));
            }
            owner.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            owner.layoutParams.addRule(RelativeLayout.BELOW, owner.headerStrip.getId());

            // Leaves 35dp free at the bottom, each part converted and truncated to pixels
            // separately.
            owner.layoutParams.setMargins(0, 0, 0, (int) DisplayUtils.dpToPx(38, owner.context) -
                            (int) DisplayUtils.dpToPx(3, owner.context)
            );
            owner.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(scrollView, owner.layoutParams);

            final LinearLayout contentLayout = new LinearLayout(owner.context);

            owner.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            owner.layoutParams.addRule(RelativeLayout.BELOW, owner.headerStrip.getId());
            owner.layoutParams.addRule(RelativeLayout.ABOVE, owner.closeButton.getId());

            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // The column is the scroll view's only child; a scroll view holds at most one, so
            // closing empties it before the next open adds a new column.
            scrollView.addView(contentLayout, owner.layoutParams);

            TextView tv1 = new TextView(owner.context);

            // One params object is shared by all four text views; its alignment side follows the
            // panel position, left for the two left corners and right otherwise.
            owner.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if((position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT))
                owner.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else

                owner.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            final int paddingLeft = (int) DisplayUtils.dpToPx(14, owner.context);
            final int paddingTop = (int) DisplayUtils.dpToPx(14, owner.context);

            tv1.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
            tv1.setBackgroundColor(Color.parseColor("#00000000"));
            tv1.setText(LabelProvider.getInstance().getDescriptionTitle());
            tv1.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv1.setTypeface(null, Typeface.BOLD);
            tv1.setId(2);
            contentLayout.addView(tv1, owner.layoutParams);

            TextView tv2 = new TextView(owner.context);
            tv2.setPadding(paddingLeft, 0, paddingLeft, paddingTop);
            tv2.setBackgroundColor(Color.parseColor("#00000000"));
            tv2.setText(owner.getController().getSurvey().getDescription());
            tv2.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv2.setId(3);
            contentLayout.addView(tv2, owner.layoutParams);

            tv1 = new TextView(owner.context);
            tv1.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
            tv1.setBackgroundColor(Color.parseColor("#00000000"));
            tv1.setText(LabelProvider.getInstance().getDetailsTitle());
            tv1.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv1.setTypeface(null, Typeface.BOLD);
            tv1.setId(4);
            contentLayout.addView(tv1, owner.layoutParams);

            tv2 = new TextView(owner.context);
            tv2.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
            tv2.setBackgroundColor(Color.parseColor("#00000000"));
            tv2.setText(owner.getController().getSurvey().getTerms());
            tv2.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv2.setId(5);
            contentLayout.addView(tv2, owner.layoutParams);


            // Raises the close button above the scroll view that was just added.
            owner.closeButton.bringToFront();
            contentLayout.invalidate();
            scrollView.invalidate();
            owner.closeButton.invalidate();
            toggleView.setChecked(true);

            // If reading the theme throws, the toggle falls back to fixed background and active
            // colors.
            try {
                toggleView.setActiveColor(owner.controller.getSurvey().getTheme().getAccentColor());
                toggleView.setPressedBackgroundColor(owner.controller.getSurvey().getTheme().getAccentColor());

                toggleView.setBackgroundColor(owner.controller.getSurvey().getTheme().getAccentColor());
            } catch(Exception e) {
                toggleView.setBackgroundColor(Color.parseColor("#FF64BCBD"));
                toggleView.setActiveColorHex("#FF64BCBD");

            }

            // Each open starts a new upload carrying the device id, survey id, test mode flag and
            // the API_KEY value from the app's metadata.
            new UploadTask(DisplayUtils.getDeviceId(owner.activity), owner.controller.getSurvey().getSurveyId(), owner.testMode, DisplayUtils.getMetaData(owner.activity, "API_KEY")).execute();

        } else {
            // Closing clears the column out of the scroll view and detaches it, then marks the
            // toggle unchecked with a dark background.
            scrollView.removeAllViewsInLayout();
            container.removeView(scrollView);
            toggleView.setChecked(false);
            toggleView.setBackgroundColor(Color.parseColor("#FF232323"));
        }
    }
}
