package com.pollfish.survey;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.pollfish.ui.SurveyPanel;

/**
 * The prize of a competition. In the panel it is the screen around the questions: the intro
 * (noshow true), with the header, the reward block and Continue, which starts the questions; and
 * the end screen (noshow false) shown after the last answer.
 */
public final class Award {
    final Activity activity;
    final String name;
    final String imageUrl;

    /**
     * The panel that shows this award; createView builds the screen with its pieces.
     */
    SurveyPanel panel;

    public Award(Activity activity, String name, String imageUrl) {
        this.activity = activity;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * The panel calls back showContent(this, noshow), which builds the view.
     */
    public final void show(SurveyPanel panel, boolean noshow) {
        // Stored before showContent because showContent calls back createView, which reads panel.
        // Calling createView without show first fails on the null panel.
        this.panel = panel;
        panel.showContent(this, noshow);
    }

    /**
     * The header (logo, close, info toggle, duration) on top, the close button at the bottom and
     * the reward block between them, on the theme's reward colour.
     */
    public final View createView(Activity activity, boolean noshow) {
        RelativeLayout screen = new RelativeLayout(activity);
        screen.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        panel.addHeader(screen, noshow);
        panel.addBottomButton(screen);

        // The reward block is measured inside a scroll view, without a height bound, as the
        // questions are: bounded, its "you won" header would grow to the whole bound and push the
        // end message and Continue out of sight.
        ScrollView rewardScroll = new ScrollView(activity);
        RelativeLayout rewardLayout = new RelativeLayout(activity);
        rewardScroll.addView(rewardLayout);
        // Any exception along the controller, survey and theme chain falls back to the fixed
        // reward colour, so the screen is still built.
        try {
            rewardScroll.setBackgroundColor(panel.getController().getSurvey().getTheme().getRewardBackgroundColor());
        } catch (final Exception e) {
            rewardScroll.setBackgroundColor(Color.parseColor("#8fcdbf"));
        }
        // Ids 4 and 12 are the header strip and the close button that addHeader and
        // addBottomButton put into the same parent.
        RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // These rules point at views by id, so addHeader and addBottomButton must keep giving
        // their views ids 4 and 12. Otherwise the block would fill the whole screen.
        rewardParams.addRule(RelativeLayout.BELOW, 4);
        rewardParams.addRule(RelativeLayout.ABOVE, 12);
        screen.addView(rewardScroll, rewardParams);

        // The reward header goes into the inner layout, so it scrolls, while the header and the
        // close button stay fixed.
        panel.addRewardHeader(rewardLayout);
        return screen;
    }
}
