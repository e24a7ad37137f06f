package com.melrerel.funnycatsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.pollfish.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app at its launcher, Splash, follows it to the main screen and prints what each tab
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Test
	public void splashOpensTheMainScreenWithThreeTabsOfSounds() throws Exception {
		// The README's run starts the stand-in itself and names it in pollfish.server.
		if (System.getProperty("pollfish.server") == null) {
			StubServer.start();
		}
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Splash starts the main screen only after a delay (see the second test), so wait for the
		// start instead of checking it at once.
		CatSoundsActivityTest.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		Intent started = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(CatSoundsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("yes", started.getStringExtra("started"));

		// As the system does: pause the splash (it finishes), start the main screen, stop the splash.
		splash.pause();
		assertTrue(splash.get().isFinishing());
		// Build the main screen from the started intent, so it gets the same "started" extra the
		// splash put in.
		CatSoundsActivity main = Robolectric.buildActivity(CatSoundsActivity.class, started).setup().get();
		splash.stop();

		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		Set<CharSequence> titles = new HashSet<>();
		int buttons = 0;
		for (int i = 0; i < 3; i++) {
			StringBuilder shown = new StringBuilder("Tab \"" + bar.getTabAt(i).getText() + "\"");
			String separator = ": ";
			// The loop index is the tab index that buttons() reads from.
			for (Button button : CatSoundsActivityTest.buttons(main, i)) {
				shown.append(separator).append(button.getText());
				separator = ", ";
				titles.add(button.getText());
				buttons++;
			}
			System.out.println(shown);
		}
		// The 30 unlocked sounds, each on one tab only.
		assertEquals(30, buttons);
		// The set has as many titles as there were buttons, so no title shows on two tabs.
		assertEquals(30, titles.size());
	}

	@Test
	public void aSplashLeftWithinItsSecondOpensNothing() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Pausing comes before the splash's delay has run out.
		splash.pause(); // back or home
		// Sleep 1.5 s, past the delay, then run whatever the looper has pending. Nothing may have
		// been started.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
