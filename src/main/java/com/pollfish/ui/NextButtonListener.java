package com.pollfish.ui;

import android.view.View;

/**
 * Continue on the reward screen: on the intro it starts the questions; once they have been shown
 * (the end screen) it closes the panel.
 */
final class NextButtonListener implements View.OnClickListener {
    final SurveyPanel owner;

    NextButtonListener(SurveyPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // panelLoaded tells the intro from the end screen: false builds the questions and true
        // calls delayedClose.
        if (!owner.panelLoaded) {
            owner.initLayout();
        } else {
            owner.delayedClose();
        }
    }
}
