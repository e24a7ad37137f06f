/*
 * Submits a multiple-choice card answer when the submit button added by CardButtonListener is
 * tapped. It collects the tags of the checked rectangle options into one comma-separated string
 * and passes that to the fragment's submitter.
 */
package com.pollfish.survey;

import android.view.View;

import com.pollfish.ui.MultichoiceButton;

import java.util.ArrayList;

final class MultichoiceSubmitListener implements View.OnClickListener {
    final CardButtonListener buttonListener;

    MultichoiceSubmitListener(CardButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public final void onClick(View view) {
        String selectedIdsString = "";
        ArrayList<MultichoiceButton> optionButtons = this.buttonListener.cardListener.fragment.state.optionsLayout.getRectangleViews();

        // Counts the checked buttons so that the first tag is written without a leading comma.
        // With tags 4, 7 and 9 and buttons 4 and 9 checked, the string becomes "4,9".
        int resultCounter = 0;

        if (optionButtons != null && optionButtons.size() > 0) {
            //Get selected ids
            for (MultichoiceButton multichoiceButton : optionButtons) {
                if (multichoiceButton != null && multichoiceButton.isChecked()) {
                    if (resultCounter == 0)
                        selectedIdsString = multichoiceButton.getTag().toString();
                    else
                        selectedIdsString = selectedIdsString + "," + multichoiceButton.getTag().toString();

                    resultCounter++;
                }
            }

            // Nothing is submitted when no option is checked or the list is null or empty, so a
            // tap with no choice does nothing.
            if (resultCounter > 0 && this.buttonListener.cardListener.fragment.state.submitter != null)
                this.buttonListener.cardListener.fragment.state.submitter.onAnswerSelected(selectedIdsString, false);
        }
    }
}
