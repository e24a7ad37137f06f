/*
 * Drives the overlay that AdsActivity attaches, reading its fields panelState, panel, backdrop,
 * eduView and indicatorButton directly from this package. start() waits until the decor view's
 * last child is a Survey in the expected PanelState. The intrusion value StubServer serves decides
 * whether that first state is the indicator or the edu card. Before each test, setUp restarts the
 * server, clears the register flag and turns auto-hide on.
 */
package com.pollfish.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrerel.funnycatsounds.AdsActivity;
import com.pollfish.StubServer;
import com.pollfish.constants.PanelState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The overlay that AdsActivity's PollFish.init builds: indicator tap, panel closing, edu card. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
	private Survey overlay;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Survey.setHasSentRegister(false);
		Survey.setAutoHide(true);
	}

	@Test
	public void tapOnIndicatorOpensPanelAndBackOrBackdropClosesIt() throws Exception {
		start(PanelState.INDICATOR);
		tapIndicator();
		// Back goes through the activity's key dispatch. The wait below checks that it returns the
		// overlay to the indicator state with the panel hidden.
		overlay.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> overlay.panelState == PanelState.INDICATOR && overlay.panel.getVisibility() != View.VISIBLE);
		tapIndicator();
		overlay.backdrop.performClick();
		await(() -> overlay.panelState == PanelState.INDICATOR && overlay.panel.getVisibility() != View.VISIBLE);
	}

	@Test
	public void showEduShowsCardFirstAndItsButtonLeadsToIndicator() throws Exception {
		// Intrusion 1 starts on the edu card whose button leads to the indicator. The next test's
		// intrusion 2 starts on a card whose backdrop leads to the panel.
		StubServer.mode("survey", 200, 1);
		start(PanelState.EDU);
		assertEquals(View.VISIBLE, overlay.eduView.getVisibility());
		assertNotEquals(View.VISIBLE, overlay.indicatorButton.getVisibility());
		View card = overlay.eduView;
		((ViewGroup) card).getChildAt(1).performClick();
		// indexOfChild gives -1 once the card has been removed from the overlay.
		assertEquals(-1, overlay.indexOfChild(card));
		await(() -> overlay.panelState == PanelState.INDICATOR);
		tapIndicator();
	}

	@Test
	public void showEduSlideShowsCardFirstAndBackdropLeadsToPanel() throws Exception {
		StubServer.mode("survey", 200, 2);
		start(PanelState.EDU);
		assertEquals(View.VISIBLE, overlay.eduView.getVisibility());
		assertNotEquals(View.VISIBLE, overlay.panel.getVisibility());
		overlay.backdrop.performClick();
		await(() -> overlay.panelState == PanelState.PANEL);
		assertPanelOpen();
	}

	/** Taps the indicator once its slide-in has armed it. */
	private void tapIndicator() throws InterruptedException {
		await(() -> {
			// The click repeats every round because the javadoc's slide-in must finish before a
			// tap counts. The loop ends on the first click that makes the panel visible.
			overlay.indicatorButton.performClick();
			return overlay.panel.getVisibility() == View.VISIBLE;
		});
		assertPanelOpen();
	}

	private void assertPanelOpen() {
		assertEquals(PanelState.PANEL, overlay.panelState);
		assertEquals(View.VISIBLE, overlay.panel.getVisibility());
		assertNotEquals(View.VISIBLE, overlay.indicatorButton.getVisibility());
	}

	/** Opens AdsActivity and waits for its overlay to reach the state. */
	private void start(PanelState shown) throws InterruptedException {
		ViewGroup decor = (ViewGroup) Robolectric.buildActivity(AdsActivity.class).setup().get().getWindow().getDecorView();
		await(() -> {
			View last = decor.getChildAt(decor.getChildCount() - 1);
			overlay = last instanceof Survey ? (Survey) last : null;
			return overlay != null && overlay.panelState == shown;
		});
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the main looper by 50 ms and sleeps 50 ms of real time, up to about
		// 5 s in all.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
