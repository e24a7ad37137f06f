/*
 * Runs AdsActivity against StubServer serving a won or a lost award result and checks the result
 * screen. open() sets the server's mode, builds the activity, waits for an overlay with a
 * controller, takes its last Button child as the indicator and lets the indicator's slide-in end.
 * find() walks the view tree parent before children, so panel(), submit() and error() locate views
 * by type, position and text. await() treats any non-null, non-empty value as done, so the same
 * helper waits for views and for requests the server has logged.
 */
package com.pollfish.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrerel.funnycatsounds.AdsActivity;
import com.pollfish.StubServer;
import com.pollfish.resources.images.Drawables;
import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.ui.EmailEditText;
import com.pollfish.ui.SurveyPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The award result as the app gets it: AdsActivity calls PollFish.init, the stand-in serves a won or
 * a lost result, and the result screen built by AwardData takes the winner's email.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardDataTest {

    Activity activity;
    com.pollfish.overlay.Survey overlay;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        com.pollfish.overlay.Survey.setHasSentRegister(false);
    }

    @Test
    public void wonResultTakesTheEmailAndBackdropClaims() throws Exception {
        Button indicator = open("result");
        // getCurrent returns the drawable for the current state, which must be the won indicator
        // bitmap.
        Bitmap shown = ((BitmapDrawable) indicator.getBackground().getCurrent()).getBitmap();
        assertTrue(shown.sameAs(Drawables.getWonIndicatorRight(indicator.getContext())));
        indicator.performClick();
        List<String> texts = new ArrayList<>();
        for (TextView text : find(panel(), TextView.class)) {
            texts.add(text.getText().toString());
        }
        // The result's own message is shown, not the built-in won label.
        assertTrue(texts.toString(), texts.contains("You won a gift card!") && !texts.contains(LabelProvider.getInstance().getYouWonLabel()));

        EmailEditText email = find(panel(), EmailEditText.class).get(0);
        email.setText("cat@example.com");
        submit().performClick();
        List<String> sent = await(() -> StubServer.requests("/v1/device/award/email"));
        // The form body is URL-encoded, so the @ in the address arrives as %40.
        assertTrue(sent.get(0), sent.get(0).contains("email=cat%40example.com") && sent.get(0).contains("poll_key=7"));
        assertEquals(View.GONE, error().getVisibility());
        // After a valid send, both the field and the button are disabled.
        assertFalse(email.isEnabled() || submit().isEnabled());

        // find includes the root, so index 0 is the overlay itself and index 1 is its first child.
        find(overlay, View.class).get(1).performClick(); // the backdrop
        assertTrue(await(() -> StubServer.requests("/v1/device/award/claim")).get(0).contains("comp_id=7"));
    }

    @Test
    public void emailWithLongTopLevelDomainIsSentTrimmed() throws Exception {
        open("result").performClick();
        find(panel(), EmailEditText.class).get(0).setText(" cat@example.museum ");
        submit().performClick();
        String sent = await(() -> StubServer.requests("/v1/device/award/email")).get(0);
        // The surrounding spaces are trimmed and a six-letter top-level domain is accepted. The &
        // on each side shows the value ends exactly there.
        assertTrue(sent, sent.contains("&email=cat%40example.museum&"));
    }

    @Test
    public void badEmailShowsTheErrorAndSendsNothingAndBackClaims() throws Exception {
        open("result").performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lays out the screen
        EmailEditText email = find(panel(), EmailEditText.class).get(0);
        assertTrue(email.requestFocus());
        for (String typed : new String[] {"", "cat@example"}) {
            // Hiding the error first means each VISIBLE check proves that this attempt showed it.
            error().setVisibility(View.GONE);
            email.setText(typed);
            submit().performClick();
            // Both the empty text and an address with no dot after the @ are rejected.
            assertEquals(typed, View.VISIBLE, error().getVisibility());
        }
        // A rejected email leaves the button enabled for another try.
        assertTrue(submit().isEnabled());
        // Back while typing: the field hands the key on to the overlay (before the keyboard gets it).
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.getWindow().getDecorView().dispatchKeyEventPreIme(back);
        activity.dispatchKeyEvent(back);
        await(() -> StubServer.requests("/v1/device/award/claim"));
        assertTrue(StubServer.requests("/v1/device/award/email").isEmpty());
    }

    @Test
    public void lostResultShowsItsMessageWithoutTheForm() throws Exception {
        Button indicator = open("lost");
        indicator.performClick();
        // A lost result builds no email field at all.
        assertTrue(find(panel(), EmailEditText.class).isEmpty());
        boolean shown = false;
        for (TextView text : find(panel(), TextView.class)) {
            shown |= text.getText().toString().equals("No luck this time, try the next draw!");
        }
        assertTrue(shown);
    }

    /** Starts AdsActivity with the stand-in serving the result, and returns the shown indicator. */
    private Button open(String serve) throws Exception {
        StubServer.mode(serve, 200);
        activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        await(() -> {
            List<com.pollfish.overlay.Survey> overlays = find(activity.getWindow().getDecorView(), com.pollfish.overlay.Survey.class);
            overlay = overlays.isEmpty() ? null : overlays.get(0);
            // The helper returns null rather than false to keep await polling, since a Boolean
            // false would count as done.
            return overlay != null && overlay.getController() != null ? true : null;
        });
        Button indicator = null;
        // If the overlay has several Button children, the last one is kept as the indicator.
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof Button) {
                indicator = (Button) overlay.getChildAt(i);
            }
        }
        Button button = indicator;
        await(() -> button.getVisibility() == View.VISIBLE ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // slide-in ends: taps count
        return indicator;
    }

    private SurveyPanel panel() {
        return find(overlay, SurveyPanel.class).get(0);
    }

    private Button submit() {
        List<Button> buttons = find(panel(), Button.class);
        // The submit button is the last Button in the panel in tree order.
        return buttons.get(buttons.size() - 1);
    }

    private TextView error() {
        for (TextView text : find(panel(), TextView.class)) {
            // The error text is found by its prefix, and null is returned if no such view exists.
            if (text.getText().toString().startsWith("Please enter")) {
                return text;
            }
        }
        return null;
    }

    /**
     * Visits the view before its children, so matches come in tree order, and includes the root
     * when it matches.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Runs the main looper until the condition gives a non-null, non-empty value (at most 5 s). */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Only null and empty lists count as not ready; any other value, even false, ends the
            // wait.
            if (value != null && !(value instanceof List && ((List<?>) value).isEmpty())) {
                return value;
            }
            Thread.sleep(50);
        }
        // After 100 rounds of about 50 ms each, roughly 5 s, the test fails.
        throw new AssertionError("timed out");
    }
}
