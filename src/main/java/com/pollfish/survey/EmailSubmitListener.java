/*
 * Handles the submit tap on the award email form. The typed address is trimmed and checked against
 * an address pattern, and only a match starts the upload. On a match it puts the form holder into
 * loading, starts an EmailSubmitTask with the encoded competition id, the claim URL, the address,
 * the device id and the API_KEY metadata value, and hides the soft keyboard. Otherwise it shows
 * the error text.
 */
package com.pollfish.survey;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pollfish.sync.EmailSubmitTask;
import com.pollfish.ui.EmailEditText;
import com.pollfish.utils.DisplayUtils;

import java.util.regex.Pattern;

final class EmailSubmitListener implements View.OnClickListener {
    final EmailFormHolder formHolder;
    final AwardData awardData;
    final EmailEditText emailEditText;
    final TextView errorText;

    EmailSubmitListener(EmailFormHolder formHolder, AwardData awardData, EmailEditText emailEditText, TextView errorText) {
        this.formHolder = formHolder;
        this.awardData = awardData;
        this.emailEditText = emailEditText;
        this.errorText = errorText;
    }

    @Override
    public final void onClick(View view) {
        String emailToMatch = this.emailEditText.getText().toString().trim();
        boolean validEmailAddress = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(emailToMatch).matches();

        if (validEmailAddress && !this.emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
            this.formHolder.setLoading(true);

            // The trimmed text that was validated is what gets sent.
            new EmailSubmitTask(DisplayUtils.encode(String.valueOf(this.formHolder.awardData.getCompetition().getId())), this.formHolder.awardData.claimUrl, emailToMatch, DisplayUtils.getDeviceId(this.formHolder.awardData.activity), DisplayUtils.getMetaData(this.formHolder.awardData.activity, "API_KEY")).execute();
            ((InputMethodManager) this.emailEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.emailEditText.getWindowToken(), 0);
            return;
        }

        // Input that does not match only reveals the error text: no task starts, loading is not
        // set and the keyboard stays open.
        this.errorText.setVisibility(View.VISIBLE);
    }
}
