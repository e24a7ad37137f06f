/*
 * Runs SoundsDatabase under Robolectric against its bundled rows. It checks paging by title,
 * random picks by lock state, an open counter that survives close and reopen, and per-message show
 * flags. Each test queries a database that the @Before method has just opened, and the first read
 * of the counter is expected to be 0.
 */
package com.melrerel.funnycatsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules of SoundsDatabase's public calls, on the rows of raw/sounds. */
@RunWith(RobolectricTestRunner.class)
public class SoundsDatabaseTest {
	private SoundsDatabase db;

	@Before
	public void open() {
		db = new SoundsDatabase(RuntimeEnvironment.getApplication()).open();
	}

	@Test
	public void getSoundsPagesTheUnlockedRowsByTitle() {
		assertEquals(30, db.getCount());
		List<String> titles = new ArrayList<>();
		// The arguments are the page size and then the offset, so this asks for 4 rows after
		// skipping 18. Each row is a map keyed by column name, here read through "title".
		for (HashMap<String, String> row : db.getSounds(4, 18)) {
			titles.add(row.get("title"));
		}
		// The page skips 18 titles; the locked Keyboard Cat (between Hungry Kitty and Kitten) is left out.
		assertEquals(List.of("Hungry Kitty", "Kitten", "Mating Call", "No No No"), titles);
	}

	@Test
	public void getRandomResGivesAResourceForUnlockedATitleOtherwiseSorry() {
		String res = db.getRandomRes("unlocked");
		assertTrue(res, res.matches("[a-z]+"));
		String title = db.getRandomRes("locked");
		assertTrue(title, title.equals("Keyboard Cat") || title.equals("Nyan Cat"));
		assertEquals("Sorry", db.getRandomRes("premium"));
	}

	@Test
	public void updateTimesCountsTheOpeningsThatGetOpenedReads() {
		assertEquals(0, db.getOpened());
		assertEquals(1, db.updateTimes());
		assertEquals(2, db.updateTimes());
		// Closing and opening again before reading shows that the count is stored and not only
		// held by this object.
		db.close();
		assertEquals(2, db.open().getOpened());
	}

	@Test
	public void updateShowTurnsOffOnlyThatMessage() {
		db.updateShow(2);
		assertEquals("y", db.checkShow(1));
		assertEquals("n", db.checkShow(2));
		assertEquals("y", db.checkShow(3));
		// A message number past the stored ones gives null rather than a default flag.
		assertNull(db.checkShow(4));
	}
}
