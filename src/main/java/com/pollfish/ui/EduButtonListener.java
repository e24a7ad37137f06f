/*
 * The edu card's button listener: a click calls hideEdu on the overlay that owns the card.
 */
package com.pollfish.ui;

import android.view.View;

/**
 * The edu view's button: dismisses the card.
 */
final class EduButtonListener implements View.OnClickListener {

    final EduView eduView;

    EduButtonListener(final EduView eduView) {
        this.eduView = eduView;
    }

    @Override
    public final void onClick(final View view) {
        eduView.survey.hideEdu();
    }
}
