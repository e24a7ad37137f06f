/*
 * Opens app screens under Robolectric with StubServer running, and checks where PollFish.init
 * attaches its overlay and places the indicator. start() builds an activity and pumps the main
 * looper until the decor view's last child is a Survey whose last child is a visible Button. It
 * records both in the fields that the assertions read. setUp restarts the server and resets the
 * static register flag and PollFish.overlay, so an overlay from an earlier test is not picked up.
 */
package com.pollfish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melrerel.funnycatsounds.AdsActivity;
import com.melrerel.funnycatsounds.CatSoundsActivity;
import com.pollfish.StubServer;
import com.pollfish.overlay.Survey;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** PollFish.init from the app's screens: the overlay on the window and the indicator at the corner. */
@RunWith(RobolectricTestRunner.class)
public class PollFishTest {
	private Survey overlay;
	private Button indicator;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Survey.setHasSentRegister(false);
		PollFish.overlay = null;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void initInAdsActivityAttachesOverlayAndShowsIndicatorTopRight() throws Exception {
		StubServer.mode("survey", 200, 7); // a display mode it does not know shows just the indicator
		Activity activity = start(AdsActivity.class);
		// The overlay hangs directly off the decor view, not off the activity's content layout.
		assertSame(activity.getWindow().getDecorView(), overlay.getParent());
		assertTrue(StubServer.requests("/v1/device/register").get(0).contains("api_key=YOUR_POLLFISH_API_KEY"));
		// Registration is followed by exactly one survey fetch.
		assertEquals(1, StubServer.requests("/v1/device/survey").size());
		assertCorner(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);
		// the built-in indicator is 48 x 45 dp
		assertEquals(96, indicator.getLayoutParams().width);
		assertEquals(90, indicator.getLayoutParams().height);
	}

	@Test
	public void initOnMainScreenShowsIndicatorBottomLeftAndKeepsTheAttachedOverlay() throws Exception {
		start(CatSoundsActivity.class);
		assertCorner(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
		// two tabs resume, so two inits: the overlay the second took off the window renders too
		for (int i = 0; i < 20; i++) {
			idle();
		}
		// After the looper has run both inits, the static reference still points at the overlay
		// found on the window.
		assertSame(overlay, PollFish.overlay);
	}

	@Test
	public void initOnNextScreenShowsIndicatorOfExistingOverlayAgain() throws Exception {
		start(AdsActivity.class);
		Button first = indicator;
		overlay.hideIndicator();
		// OverlayInitializer's constructor calls show() for the new activity; a show() that built an overlay would recurse
		Robolectric.buildActivity(AdsActivity.class).setup();
		// The first overlay's hidden indicator is visible again, so the second init showed the
		// existing overlay instead of leaving it hidden.
		assertEquals(View.VISIBLE, first.getVisibility());
	}

	@Test
	public void initOnNextScreenInLandscapeTakesItsView() throws Exception {
		start(AdsActivity.class);
		// "+land" adds landscape to the current qualifiers for activities built after this call.
		RuntimeEnvironment.setQualifiers("+land");
		Activity landscape = Robolectric.buildActivity(AdsActivity.class).setup().get();
		idle();
		// hostView is a private static field, so it is read by reflection. It must now be the
		// landscape activity's first decor child.
		Field host = com.pollfish.g.OverlayInitializer.class.getDeclaredField("hostView");
		host.setAccessible(true);
		assertSame(((ViewGroup) landscape.getWindow().getDecorView()).getChildAt(0), host.get(null));
	}

	private void assertCorner(int vertical, int horizontal) {
		int[] rules = ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).getRules();
		// getRules() is indexed by rule verb, and RelativeLayout.TRUE marks that verb as set.
		assertEquals(RelativeLayout.TRUE, rules[vertical]);
		assertEquals(RelativeLayout.TRUE, rules[horizontal]);
	}

	/** Opens the screen and waits for the indicator of the overlay on its window. */
	private Activity start(Class<? extends Activity> screen) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		await(() -> {
			// Any other shape of the view tree leaves overlay or indicator null, so the wait keeps
			// going instead of failing early.
			View last = decor.getChildAt(decor.getChildCount() - 1);
			overlay = last instanceof Survey ? (Survey) last : null;
			View button = overlay == null ? null : overlay.getChildAt(overlay.getChildCount() - 1);
			indicator = button instanceof Button ? (Button) button : null;
			return indicator != null && indicator.getVisibility() == View.VISIBLE;
		});
		return activity;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of about 50 ms each, so roughly 5 s, before the final assertion
		// fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void idle() throws InterruptedException {
		// Advances Robolectric's clock so delayed main-thread work runs. The real sleep gives
		// background threads time to talk to StubServer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}
}
