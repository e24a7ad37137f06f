/*
 * Builds each survey control on its own at xhdpi on a 360x640 dp screen, sizes and draws it with
 * `show`, and drives it with synthetic touches or setters. The asserts read package-visible fields
 * (checked, pressed, inactiveColor, expandTop) to check the state a gesture leaves and the height
 * a control measures.
 */
package com.pollfish.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The survey panel's controls on their own: their state after a touch or a setter, and their size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlsTest {
    /**
     * The controls are created from the application context, with no activity or window.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void circleButtonUncheckedAfterATapIsNoLongerPressed() {
        CircleButton button = new CircleButton(context);
        button.setText("Yes");
        // The view is sized first, so the touch at (100, 100) falls inside it.
        show(button, View.MeasureSpec.EXACTLY, 200);
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(button.checked);
        button.setChecked(false);
        // Unchecking after a tap must clear the pressed state as well as the checked one.
        assertFalse(button.checked || button.pressed);
    }

    @Test
    public void squareMultichoiceButtonDrawsCheckedWithoutAStyleSet() {
        MultichoiceButton button = new MultichoiceButton(context);
        button.setText("Purr");
        button.setChecked(true);
        // This test passes as long as measuring and drawing a checked button do not throw.
        show(button, View.MeasureSpec.EXACTLY, 200);
    }

    @Test
    public void toggleGoesBackToItsColourWhenATouchIsCancelled() {
        ToggleCheckView toggle = new ToggleCheckView(context);
        show(toggle, View.MeasureSpec.EXACTLY, 80);
        touch(toggle, MotionEvent.ACTION_DOWN, 40, 40);
        touch(toggle, MotionEvent.ACTION_CANCEL, 40, 40);
        // A cancelled touch must restore the background colour set on press.
        assertEquals(toggle.inactiveColor, ((ColorDrawable) toggle.getBackground()).getColor());
    }

    @Test
    public void expandedCheckTextViewMeasuresItsWholeTextBox() {
        CheckTextView check = new CheckTextView(context);
        check.setText("Every morning");
        check.setForceExpanded();
        show(check, View.MeasureSpec.AT_MOST, 300);
        assertTrue(check.getContentHeight() > 0);
        // With AT_MOST 300, the measured height must reach expandTop plus the 7 * 2 term plus the
        // content height.
        assertTrue(check.getMeasuredHeight() >= check.expandTop + 7 * 2 + check.getContentHeight());
    }

    /** Measures (width exactly 300 px), lays out and draws the view, then measures and lays it out again. */
    private static void show(View v, int heightMode, int height) {
        for (int pass = 0; pass < 2; pass++) {
            v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, heightMode));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            // The bitmap is sized to the laid-out view, and drawing happens only in the first
            // pass.
            if (pass == 0) v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, and no meta keys are set.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
