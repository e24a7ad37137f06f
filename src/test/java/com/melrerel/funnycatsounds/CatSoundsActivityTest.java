/*
 * Drives the cat-sounds main activity and its ad screen under Robolectric, checking tap playback,
 * the fifth-tap jump to the ad screen, the long-press "Set as..." menu and the survey overlay.
 * Each test starts the stub server, clears the static register flag and tap counter, and records
 * every MediaPlayer created so that playing() can read their shadow states. buttons() selects a
 * tab and flattens its table rows into one list, while overlay() and waitFor() run the main looper
 * until background work has attached the overlay.
 */
package com.melrerel.funnycatsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.pollfish.StubServer;
import com.pollfish.constants.Position;
import com.pollfish.overlay.Survey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The main screen's taps (play, ad screen), long press ("Set as...") and the survey overlay of its
 * tabs; the ad screen is reached through the taps.
 */
@RunWith(RobolectricTestRunner.class)
public class CatSoundsActivityTest {
	private final List<MediaPlayer> players = new ArrayList<>();
	private CatSoundsActivity main;

	@Before
	public void start() throws Exception {
		StubServer.start();
		// Otherwise a register from an earlier test in this process would make showSurvey skip
		// RegisterDeviceTask and fetch directly.
		Survey.setHasSentRegister(false);
		// The counter is static, so taps from an earlier test would shift which tap opens the ad
		// screen.
		CatSoundsActivity.clicks = 0;
		// Every source gets a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		// Players are kept in creation order, so the last element is the most recent tap's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		main = Robolectric.buildActivity(CatSoundsActivity.class).setup().get();
	}

	@Test
	public void tapPlaysSwitchesAndTheSameTapStops() {
		List<Button> tab = buttons(main, 0);
		tab.get(0).performClick();
		// Tap 0 plays its sound, tap 1 switches to another, tapping 1 again stops it, and tap 0
		// starts again, with at most one sound playing at a time.
		assertEquals(List.of(R.raw.bengalcattaking), playing());
		tab.get(1).performClick();
		assertEquals(List.of(R.raw.catbaby), playing());
		tab.get(1).performClick();
		assertEquals(List.of(), playing());
		tab.get(0).performClick();
		assertEquals(List.of(R.raw.bengalcattaking), playing());
		// each player that a tap replaced was released
		for (MediaPlayer player : players.subList(0, players.size() - 1)) {
			assertEquals(State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void everyFifthTapOpensTheAdScreenInsteadOfPlaying() throws Exception {
		List<Button> tab = buttons(main, 1);
		for (int i = 0; i < 4; i++) {
			tab.get(i).performClick();
		}
		// Taps one to four start no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		int created = players.size();
		tab.get(4).performClick();
		// The fifth tap creates no player and only starts AdsActivity.
		assertEquals(created, players.size());
		Intent ads = shadowOf(main).getNextStartedActivity();
		assertEquals(AdsActivity.class.getName(), ads.getComponent().getClassName());

		AdsActivity screen = Robolectric.buildActivity(AdsActivity.class, ads).setup().get();
		// The ad screen attaches its overlay at the top right, while the main screen uses the
		// bottom left.
		assertEquals(Position.TOP_RIGHT, overlay(screen).getPosition());
		screen.findViewById(R.id.bikeBanner).performClick();
		assertEquals(Uri.parse("market://details?id=com.example.otherapp"), shadowOf(screen).getNextStartedActivity().getData());
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void longPressSetsTheSoundOfTheTabInViewAsTheChosenDefault() {
		Button button = buttons(main, 1).get(3);
		assertTrue(button.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set as...", shadowOf(menu).getTitle().toString());
		// Item 2 of the menu is "Alarm", so only the alarm default should change; the two null
		// checks below confirm that ringtone and notification stay unset.
		assertEquals("Alarm", menu.getListView().getAdapter().getItem(2).toString());
		shadowOf(menu).clickOnItem(2);
		assertEquals(Uri.parse("android.resource://com.melrerel.funnycatsounds/raw/dororkitten"),
				RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void theTabsAttachOneSurveyOverlayAtTheBottomLeft() throws Exception {
		assertEquals(Position.BOTTOM_LEFT, overlay(main).getPosition());
		// The lambda wraps the checked exception from requests() because BooleanSupplier cannot
		// throw one.
		waitFor(() -> {
			try {
				return !StubServer.requests("/v1/device/survey").isEmpty();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The survey request was seen, yet the decor holds only one overlay even though the pager
		// has several tabs.
		assertEquals(1, overlays(main).size());
	}

	private List<Integer> playing() {
		List<Integer> sounds = new ArrayList<>();
		for (MediaPlayer player : players) {
			if (shadowOf(player).getState() == State.STARTED) {
				sounds.add(shadowOf(player).getSourceResId());
			}
		}
		return sounds;
	}

	private static Survey overlay(Activity activity) {
		waitFor(() -> !overlays(activity).isEmpty());
		return overlays(activity).get(0);
	}

	private static List<Survey> overlays(Activity activity) {
		List<Survey> found = new ArrayList<>();
		// Only direct children of the decor view are searched, which is where the overlay is
		// expected to be attached.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof Survey) {
				found.add((Survey) decor.getChildAt(i));
			}
		}
		return found;
	}

	/** The buttons of a tab, after selecting it. */
	static List<Button> buttons(CatSoundsActivity activity, int tab) {
		activity.getActionBar().setSelectedNavigationItem(tab);
		// Running the main looper lets the tab change reach the pager and its fragment views
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		ViewGroup table = (ViewGroup) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView().findViewById(R.id.tbbutton);
		List<Button> buttons = new ArrayList<>();
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				buttons.add((Button) row.getChildAt(c));
			}
		}
		return buttons;
	}

	static void waitFor(BooleanSupplier condition) {
		// This polls up to 100 times, 50 ms apart (about 5 s), running main-looper tasks each
		// round; the assertion then fails if the condition never became true.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
