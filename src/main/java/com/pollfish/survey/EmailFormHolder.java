package com.pollfish.survey;

import android.widget.Button;

import com.pollfish.ui.EmailEditText;

/**
 * Holds the email form of the won result screen: the result it claims (awardData) and the views that
 * are locked while the email is sent.
 */
final class EmailFormHolder {
    final AwardData awardData;
    final EmailEditText emailEditText;
    final Button submitButton;

    EmailFormHolder(AwardData awardData, EmailEditText emailEditText, Button submitButton) {
        this.awardData = awardData;
        this.emailEditText = emailEditText;
        this.submitButton = submitButton;
    }

    /**
     * While loading, the field and the button are disabled, so the email is sent once.
     */
    void setLoading(boolean loading) {
        // setLoading(false) enables both views again, so the form can be sent once more.
        this.emailEditText.setEnabled(!loading);
        this.submitButton.setEnabled(!loading);
    }
}
