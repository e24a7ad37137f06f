/*
 * Drives the survey flow of a Host activity against StubServer, from the indicator through the
 * questions to closing. `open` waits for the SurveyPanel to appear in the decor view, then takes
 * its parent overlay and the overlay's indicator button, and taps it. `view` finds controls by
 * their label, and `tap` sends them real touch events after checking they are fully on screen.
 * `waitFor` and `settle` advance the main looper's clock in 100 ms steps and sleep between steps,
 * so background requests finish. Answers are read back from the recorded save/answers requests.
 */
package com.pollfish.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrerel.funnycatsounds.AdsActivity;
import com.pollfish.StubServer;
import com.pollfish.overlay.Survey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The survey panel of stubs/survey.json, opened from AdsActivity's PollFish.init and its indicator. */
@RunWith(RobolectricTestRunner.class)
public class SurveyPanelTest {
    /**
     * The request that reports a survey as completed; its count shows whether a close was
     * reported.
     */
    static final String COMPLETED = "/v1/device/survey/completed";

    /** AdsActivity, counting the callbacks it gets. */
    public static class Host extends AdsActivity {
        /**
         * Each count is incremented before the parent callback runs.
         */
        int completed, closed;

        @Override
        public void onPollfishSurveyCompleted() {
            completed++;
            super.onPollfishSurveyCompleted();
        }

        @Override
        public void onPollfishClosed() {
            closed++;
            super.onPollfishClosed();
        }
    }

    Host activity;
    Survey overlay;
    SurveyPanel panel;
    View indicator;

    @Before
    public void start() throws Exception {
        // Init runs in each test's activity, so the register flag is reset for it.
        Survey.setHasSentRegister(false);
        StubServer.start();
    }

    @Test
    public void surveyRunsFromIndicatorToEndScreenAndCloses() throws Exception {
        open();
        assertNotNull(view("Duration:"));
        // Tapping the first toggle in the panel reveals the description and terms texts checked
        // next.
        tap(first(panel, v -> v instanceof ToggleCheckView));
        assertNotNull(view("A short survey about cats."));
        assertNotNull(view("Terms and conditions of the weekly draw."));
        toFirstQuestion();
        assertTrue(view("Soon") instanceof CircleButton);
        // One progress segment is active on the first question and two on the second.
        assertEquals(1, panel.progressView.activeSegments);
        tap(view("Yes"));
        waitFor(() -> view("Trill") instanceof MultichoiceButton);
        assertEquals(2, panel.progressView.activeSegments);
        tap(view("Purr"));
        tap(view("Trill"));
        tap(view("Submit"));
        waitFor(() -> view("Continue") != null);
        // The completed callback fires when the end screen appears, before Continue is tapped.
        assertEquals(1, activity.completed);
        tap(view("Continue"));
        waitFor(() -> !panel.isOpen() && StubServer.requests(COMPLETED).size() == 1);
        assertEquals(1, activity.closed);
        // Each answer request carries its q_id and answer_ids; the two chosen options go as one
        // comma list, encoded as %2C.
        assertEquals(asList("q_id=1&answer_ids=11", "q_id=2&answer_ids=22%2C24"), answers());
        assertIndicatorStaysHidden();
    }

    @Test
    public void onlyASurveyClosedAfterItStartedIsReported() throws Exception {
        open();
        // Back before the survey starts closes the panel and brings the indicator back, with no
        // completed request.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !panel.isOpen() && indicatorActive());
        assertEquals(0, StubServer.requests(COMPLETED).size());
        tap(indicator);
        toFirstQuestion();
        waitFor(() -> panel.isSurveyStarted());
        tap(overlay.getChildAt(0)); // the backdrop
        // A close after the survey started sends the completed request once, and the indicator
        // does not return.
        waitFor(() -> !panel.isOpen() && StubServer.requests(COMPLETED).size() == 1);
        assertIndicatorStaysHidden();
        assertEquals(1, StubServer.requests(COMPLETED).size());
        // Both closes, by back and by the backdrop, reach the closed callback.
        assertEquals(2, activity.closed);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void submitWithNothingSelectedSendsNothing() throws Exception {
        open();
        toFirstQuestion();
        tap(view("Yes"));
        // The wait also needs the first answer to be recorded, so the count below compares against
        // it.
        waitFor(() -> view("Trill") != null && answers().size() == 1);
        tap(view("Meow"));
        // A second tap deselects Meow, leaving nothing chosen when Submit is tapped.
        tap(view("Meow"));
        tap(view("Submit"));
        settle(20);
        assertEquals(1, answers().size());
        // The panel stays on the second question.
        assertNotNull(view("Trill"));
    }

    @Test
    public void circlesEndWithinTheirLayout() throws Exception {
        open();
        toFirstQuestion();
        View soon = view("Soon");
        assertTrue(soon.getBottom() <= ((View) soon.getParent()).getHeight());
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(Host.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The panel is added some time after setup, once the served survey is in.
        waitFor(() -> first(decor, v -> v instanceof SurveyPanel) != null);
        panel = (SurveyPanel) first(decor, v -> v instanceof SurveyPanel);
        overlay = (Survey) panel.getParent();
        // The indicator is the Button that is a direct child of the overlay.
        indicator = first(overlay, v -> v.getParent() == overlay && v instanceof android.widget.Button);
        waitFor(this::indicatorActive);
        tap(indicator);
    }

    private void toFirstQuestion() throws Exception {
        tap(view("Continue"));
        waitFor(() -> view("Soon") != null);
    }

    private boolean indicatorActive() {
        // Active means visible with a click listener of the class IndicatorClickListener; a
        // visible indicator with another listener does not count.
        return indicator.getVisibility() == View.VISIBLE
                && shadowOf(indicator).getOnClickListener().getClass().getSimpleName().equals("IndicatorClickListener");
    }

    private void assertIndicatorStaysHidden() throws Exception {
        // 30 steps give the indicator time to reappear if it would.
        settle(30);
        assertNotEquals(View.VISIBLE, indicator.getVisibility());
    }

    private static List<String> answers() throws Exception {
        List<String> found = new ArrayList<>();
        for (String request : StubServer.requests("/v1/device/save/answers")) {
            // Keeps the first q_id and answer_ids pair of each request, or the whole line when it
            // has none.
            Matcher m = Pattern.compile("q_id=[^&]*&answer_ids=[^&]*").matcher(request);
            found.add(m.find() ? m.group() : request);
        }
        return found;
    }

    /**
     * A finger tap on a view that must then lie wholly on screen, once a swipe of its scroll view has
     * brought it in; it is drawn first, as on screen (some buttons size their touch area there).
     */
    private static void tap(View v) throws InterruptedException {
        // true asks for an immediate scroll, with no animation.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // A circle button draws its circle in the top square of its view; the 100 px under it are blank.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A CircleButton is checked only over its top square, width by width.
        Rect control = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + (v instanceof CircleButton ? v.getWidth() : v.getHeight()));
        Rect seen = new Rect();
        View window = v.getRootView();
        assertTrue("wholly on screen: " + v, v.getGlobalVisibleRect(seen) && seen.contains(control)
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(control));
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The tap lands at the view's centre, with 50 ms between down and up.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1);
    }

    private View view(String label) {
        // A label matches a TextView's text or the text field of a CircleButton or
        // MultichoiceButton; only shown views count, and the first match in tree order wins.
        return first(activity.getWindow().getDecorView(), v -> v.isShown() && label.equals(v instanceof TextView ? ((TextView) v).getText().toString()
                : v instanceof CircleButton ? ((CircleButton) v).text : v instanceof MultichoiceButton ? ((MultichoiceButton) v).text : null));
    }

    private static View first(View root, Predicate<View> p) {
        // Pre-order, depth-first: the root itself is tested before its children.
        if (p.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper 100 ms (clock included) at a time, giving the background tasks real time. */
    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // idleFor moves the looper clock 100 ms and runs the delayed tasks due in that time;
            // the sleep lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void waitFor(Condition condition) throws Exception {
        // Up to 160 steps, which is 16 s of looper time, before the assert fails.
        for (int i = 0; i < 160 && !condition.holds(); i++) settle(1);
        assertTrue(condition.holds());
    }
}
