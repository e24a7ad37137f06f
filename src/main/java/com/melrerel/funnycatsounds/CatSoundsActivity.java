package com.melrerel.funnycatsounds;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen: the three sound fragments as action bar tabs over a ViewPager. Fills their
 * lists from SoundsDatabase, counts taps for the ad screen and handles the "Set as..." menu.
 */
public class CatSoundsActivity extends FragmentActivity implements ActionBar.TabListener {

	private static final String[] TITLES = { "Cats One", "Cats Two", "Cats Three" };
	/** Indexed by the menu item id: MENU_RINGTONE, MENU_NOTIFICATION, MENU_ALARM. */
	private static final int[] TYPES = { RingtoneManager.TYPE_RINGTONE,
			RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
	/** clickCount answers true on every ADS_EVERY-th call. */
	private static final int ADS_EVERY = 5;

	public static ArrayList<HashMap<String, String>> soundsCatsOne;
	public static ArrayList<HashMap<String, String>> soundsCatTwo;
	public static ArrayList<HashMap<String, String>> soundsCatsThree;
	/** Static: the fragments call clickCount on instances of their own. */
	static int clicks = 0;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_viewpager_layout);

		// The unlocked sounds split into three pages, one per tab.
		SoundsDatabase db = new SoundsDatabase(this).open();
		// The sum (count + 2) / 3 rounds up, so the three pages cover every row: 7 sounds give
		// pages of 3, 3 and 1, and 0 sounds give a page size of 0.
		int page = (db.getCount() + 2) / 3;
		soundsCatsOne = page(db, page, 0);
		soundsCatTwo = page(db, page, page);
		soundsCatsThree = page(db, page, 2 * page);
		db.close();

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Every position from 2 on gets CatsThreeFrag; getCount keeps positions between 0
				// and 2.
				return position == 0 ? new CatsOneFrag() : position == 1 ? new CatsTwoFrag() : new CatsThreeFrag();
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		final ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String title : TITLES) {
			bar.addTab(bar.newTab().setText(title).setTabListener(this));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab in step when the user swipes; onTabSelected moves the pager when a
				// tab is tapped.
				bar.setSelectedNavigationItem(position);
			}
		});
	}

	/**
	 * getSounds appends to the database's result list, so each page starts from a new one.
	 */
	private static ArrayList<HashMap<String, String>> page(SoundsDatabase db, int lim, int offset) {
		db.result = new ArrayList<HashMap<String, String>>();
		return db.getSounds(lim, offset);
	}

	/**
	 * Counts a call and answers true on every ADS_EVERY-th one. Each tap calls it once, so every
	 * fifth tap opens AdsActivity.
	 */
	public boolean clickCount() {
		clicks++;
		return clicks % ADS_EVERY == 0;
	}

	/**
	 * "Set as..." choice: the group id is the button's index in the list of the tab in view, the
	 * item id the kind of sound. Without the WRITE_SETTINGS grant the system settings screen for
	 * it opens instead.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Picks the list by the page in view, with the same 0, 1, other rule as getItem.
		ArrayList<HashMap<String, String>> sounds = pager.getCurrentItem() == 0 ? soundsCatsOne
				: pager.getCurrentItem() == 1 ? soundsCatTwo : soundsCatsThree;
		// The "resource" value is the name of a raw resource of this package.
		Uri sound = Uri.parse("android.resource://" + getPackageName() + "/raw/"
				+ sounds.get(item.getGroupId()).get("resource"));
		try {
			// The item id must be 0, 1 or 2, or the TYPES lookup throws.
			RingtoneManager.setActualDefaultRingtoneUri(this, TYPES[item.getItemId()], sound);
		} catch (SecurityException e) {
			startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
					Uri.parse("package:" + getPackageName())));
		}
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
