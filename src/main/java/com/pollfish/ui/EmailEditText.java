package com.pollfish.ui;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pollfish.interfaces.AnswerListener;

/**
 * The email field of the award-claim form. On the back key it hands focus back to the overlay, so
 * that the next back key reaches the overlay and closes the panel instead of the host activity.
 */
public final class EmailEditText extends EditText {

    final AnswerListener answerListener;

    public EmailEditText(Context context, AnswerListener answerListener) {
        super(context);
        this.answerListener = answerListener;
        setSingleLine(true);
        // The email variation asks the keyboard for email input. Single line keeps Enter from
        // adding new lines.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key still goes on to the keyboard (which closes) and then to the focused overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            answerListener.requestOverlayFocus();
        }
        // The result of super is returned unchanged, so the keyboard still receives the back key.
        return super.onKeyPreIme(keyCode, event);
    }
}
