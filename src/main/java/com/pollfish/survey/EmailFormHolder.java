package com.pollfish.survey;

import android.widget.Button;

import com.pollfish.ui.EmailEditText;

/**
 * Holds the email form of the won result screen: the result it claims (dialog) and the views that
 * are locked while the email is sent.
 */
final class EmailFormHolder {
    final AwardData dialog;
    final EmailEditText emailEditText;
    final Button submitButton;

    EmailFormHolder(AwardData dialog, EmailEditText emailEditText, Button submitButton) {
        this.dialog = dialog;
        this.emailEditText = emailEditText;
        this.submitButton = submitButton;
    }

    /**
     * While loading, the field and the button are disabled, so the email is sent once.
     */
    void setLoading(boolean loading) {
        this.emailEditText.setEnabled(!loading);
        this.submitButton.setEnabled(!loading);
    }
}
