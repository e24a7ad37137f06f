/*
 * Feeds SurveyParser and ResultParser JSON built from StubServer's files and records what reaches
 * their callbacks. Every callback value is appended to the shared list, so the assertions count
 * calls as well as check values. Image downloads go over HTTP to StubServer, which is why the main
 * looper is pumped with short real sleeps in between.
 */
package com.pollfish.parser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pollfish.StubServer;
import com.pollfish.constants.ImageKey;
import com.pollfish.constants.Position;
import com.pollfish.survey.Survey;
import com.pollfish.sync.ResultCallback;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SurveyParser / ResultParser: image download countdown and parse errors. */
@RunWith(RobolectricTestRunner.class)
public class SurveyParserTest {
	Activity activity;
	List<Survey> parsed = new ArrayList<Survey>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static JSONObject json(String file) throws Exception {
		// Paths are resolved against the working directory's stubs folder, the same folder the
		// server is started with.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", file)), "UTF-8"));
	}

	private void idle(int times) throws Exception {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void callbackFiresOnceAllDownloadsEndEvenIfOneFails() throws Exception {
		JSONObject survey = json("survey.json");
		JSONObject theme = survey.getJSONObject("theme");
		String server = System.getProperty("pollfish.server");
		// One image URL the server serves and one path it does not, so one download succeeds and
		// one fails.
		theme.put("custom_logo", true).put("logo_image", server + "/images/logo.png");
		theme.put("custom_indicator", true).put("indicator_image_right", server + "/missing.png");
		new SurveyParser(survey.toString(), activity, Position.TOP_RIGHT).parse(parsed::add);
		for (int i = 0; i < 100 && parsed.isEmpty(); i++) {
			idle(1);
		}
		// A few more rounds after the first callback would catch a second call.
		idle(5);
		assertEquals(1, parsed.size());
		assertNotNull(parsed.get(0).getImageBitmaps().get(ImageKey.LOGO));
		// The failed download leaves no entry, not a null bitmap.
		assertFalse(parsed.get(0).getImageBitmaps().containsKey(ImageKey.INDICATOR));
	}

	@Test
	public void parseErrorsHandNullToTheCallback() throws Exception {
		JSONObject noTheme = json("survey.json");
		noTheme.remove("theme");
		JSONObject noMsg = json("result.json");
		noMsg.remove("msg");
		// null, truncated JSON and a survey without a theme each end with null passed to the
		// callback.
		for (String bad : new String[] { null, "{", noTheme.toString() }) {
			new SurveyParser(bad, activity, Position.TOP_RIGHT).parse(parsed::add);
		}
		com.pollfish.overlay.Survey overlay = new com.pollfish.overlay.Survey(activity, activity, Position.TOP_RIGHT, 0);
		List<com.pollfish.overlay.Survey> rendered = new ArrayList<com.pollfish.overlay.Survey>();
		overlay.setRenderCallback(rendered::add);
		// For a result without msg, the overlay's render callback still fires once, yet no
		// controller is set on it.
		new ResultParser(noMsg.toString(), activity, Position.TOP_RIGHT).parse(new ResultCallback(overlay, "dev", "KEY", activity, false));
		assertEquals(Arrays.asList(null, null), parsed);
		assertEquals(Arrays.asList(overlay), rendered);
		assertNull(overlay.getController());
	}
}
