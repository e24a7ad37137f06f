/*
 * Checks the service requests the SDK sends at start-up and while it flushes its answer queue,
 * with each activity run under Robolectric against StubServer. The setup starts the server and
 * clears the register flag, so each init registers again. Background tasks post their results to
 * the main looper, so `await` and `run` idle that looper until a condition holds or a task ends.
 * `overlay` and `shown` read the UI result from the decor view. `queue` reads the QUEUE preference
 * without its times, so entries compare as question:survey:comp:answers, matching the `AnswerTask`
 * arguments (7, 101, 1, "11" give "1:101:7:11").
 */
package com.pollfish.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.melrerel.funnycatsounds.AdsActivity;
import com.pollfish.StubServer;
import com.pollfish.constants.Position;
import com.pollfish.constants.SurveyType;
import com.pollfish.main.PollFish;
import com.pollfish.overlay.Survey;
import com.pollfish.survey.SurveyAnswers;
import com.pollfish.utils.DisplayUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The survey service traffic of start-up (register, result/survey fetch) and of the answer queue. */
@RunWith(RobolectricTestRunner.class)
public class SurveySyncTest {

	/**
	 * A condition polled by await; it may throw, so it can read the server's recorded requests.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The register flag is set through a static call, so it outlives a single activity;
		// clearing it makes this test's init send register again.
		Survey.setHasSentRegister(false);
	}

	private static boolean await(Cond cond) throws Exception {
		// 150 rounds of at least 50 ms each, so about 7.5 s before giving up.
		return await(cond, 150);
	}

	private static boolean await(Cond cond, int rounds) throws Exception {
		for (int i = 0; i < rounds && !cond.ok(); i++) {
			// Runs what background tasks have posted to the main thread; the sleep gives those
			// tasks real time to finish their requests.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checks once more after the last round and returns the result, so the caller's assert
		// reports a timeout.
		return cond.ok();
	}

	/**
	 * Only direct children of the decor view are searched; returns null when no Survey overlay was
	 * added.
	 */
	private static Survey overlay(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof Survey) {
				return (Survey) decor.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shown(Activity activity) {
		Survey overlay = overlay(activity);
		// An overlay can exist with no controller, which is the case when nothing was served, so
		// both are required.
		return overlay != null && overlay.getController() != null;
	}

	private static String decoded(List<String> lines) throws Exception {
		// Joins every recorded request for a path and URL-decodes it, so the asserts can look for
		// literal fields and JSON.
		return URLDecoder.decode(String.join("\n", lines), "UTF-8");
	}

	@Test
	public void initRegistersAndShowsTheServedSurvey() throws Exception {
		Activity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
		assertTrue(await(() -> shown(activity)));
		String register = decoded(StubServer.requests("/v1/device/register"));
		// The trailing '&' makes the device id match as a whole field value, not as a prefix.
		assertTrue(register, register.contains("api_key=YOUR_POLLFISH_API_KEY&device_id=" + DisplayUtils.getDeviceId(activity) + "&"));
		assertEquals(1, StubServer.requests("/v1/device/result").size());
		assertEquals(101, overlay(activity).getController().getSurvey().getSurveyId());
	}

	@Test
	public void nothingShowsWithoutKeyOrWhenNothingIsServed() throws Exception {
		Activity noKey = Robolectric.buildActivity(Activity.class).setup().get();
		PollFish.init(noKey, null, Position.TOP_RIGHT, 0);
		assertTrue(await(() -> StubServer.requests("/v1/device/register").size() == 1));
		// A condition that never holds, so this just waits 12 rounds for any later request to show
		// up.
		await(() -> false, 12);
		List<String> sent = StubServer.requests();
		assertEquals(1, sent.size());
		// A null key goes out as an empty api_key field, and that register is the only request
		// made.
		assertTrue(sent.get(0), sent.get(0).contains(" api_key=&"));
		assertFalse(shown(noKey));

		StubServer.start();
		// The server restarts here and is told to serve nothing; the register flag is cleared
		// again for the second init.
		StubServer.mode("nothing", 200);
		Survey.setHasSentRegister(false);
		Activity served = Robolectric.buildActivity(AdsActivity.class).setup().get();
		// With nothing served, the survey is still requested once; the overlay then exists but
		// never gets a controller.
		assertTrue(await(() -> StubServer.requests("/v1/device/survey").size() == 1));
		await(() -> false, 12);
		assertNotNull(overlay(served));
		assertFalse(shown(served));
	}

	@Test
	public void resultIsShownWithoutFetchingTheSurvey() throws Exception {
		StubServer.mode("result", 200);
		Activity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
		assertTrue(await(() -> shown(activity)));
		assertEquals(SurveyType.AWARD, overlay(activity).getController().getType());
		// A served result is shown as an AWARD, and no survey request is made.
		assertEquals(0, StubServer.requests("/v1/device/survey").size());
	}

	@Test
	public void answersQueuedWhileDownAreSentTogetherOnStart() throws Exception {
		// A plain Activity runs no init, so only the AnswerTask talks to the server.
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		// With the server down, the send fails and the answer stays queued.
		StubServer.stop();
		run(new AnswerTask(first, "KEY", "dev", 7, 101, 1, "11", false));
		assertEquals("1:101:7:11", queue(first));
		StubServer.start();
		// The second mode argument is the answers status; a 500 also leaves the answer queued,
		// after the first one.
		StubServer.mode("survey", 500);
		run(new AnswerTask(first, "KEY", "dev", 7, 101, 2, "21,22", false));
		assertEquals("1:101:7:11|2:101:7:21,22", queue(first));

		StubServer.mode("survey", 200);
		Activity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
		assertTrue(await(() -> shown(activity)));
		// Both queued answers share survey 101 and comp 7, so start-up sends them in one multi
		// request.
		assertEquals(1, StubServer.requests("/v1/device/save/multi/answers").size());
		String sent = decoded(StubServer.requests("/v1/device/save/multi/answers"));
		assertTrue(sent, sent.contains("comp_id=7&s_id=101&qa_json=["));
		assertTrue(sent, sent.contains("{\"q_id\":\"1\",\"answer_ids\":\"11\""));
		assertTrue(sent, sent.contains("{\"q_id\":\"2\",\"answer_ids\":\"21,22\""));
		assertEquals("", queue(activity));
	}

	@Test
	public void queueKeepsOneEntryPerAnswerAndRemovesOnlyTheSentOnes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A seeded entry with its time, plus one that does not parse.
		DisplayUtils.setPreference(activity, "QUEUE", "3:102:7:31:1700000000000|junk:1");
		StubServer.mode("survey", 500);
		run(new AnswerTask(activity, "KEY", "dev", 7, 101, 1, "11", false));
		run(new AnswerTask(activity, "KEY", "dev", 7, 101, 1, "11", false));
		// The repeated answer is stored only once, and the unparsable entry is still there.
		assertEquals("3:102:7:31|junk:1|1:101:7:11", queue(activity));
		StubServer.mode("survey", 200);
		run(new AnswerTask(activity, "KEY", "dev", 7, 101, 1, "11", false));
		// After a successful send, the sent entry and the unparsable one are both gone; the entry
		// for survey 102 stays.
		assertEquals("3:102:7:31", queue(activity));

		DisplayUtils.setPreference(activity, "QUEUE", "1:101:7:11:1700000000000|2:101:7:21:1700000000001|1:102:7:12:1700000000002|bad");
		List<SurveyAnswers> groups = SurveyAnswers.fromQueue(DisplayUtils.getPreference(activity, "QUEUE"));
		// fromQueue groups entries by survey (101, 102) and skips "bad", so the first group holds
		// two answers.
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(0).getAnswers().size());
		run(new AnswerSender(activity, "KEY", "dev", groups.get(0), null, false));
		// Sending group 0 with status 200 removes both 101 entries.
		assertEquals("1:102:7:12", queue(activity));
		StubServer.mode("survey", 500);
		run(new AnswerSender(activity, "KEY", "dev", groups.get(1), null, false));
		// A failed send of group 1 leaves its entry queued.
		assertEquals("1:102:7:12", queue(activity));
	}

	private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
		// execute runs the work in the background; get blocks for up to 10 s until it ends, and
		// the idle then runs the results it posted to the main thread.
		task.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceUrlReplacesBothHostsOnly() {
		// The base address that ServiceUrl puts in place of the service hosts.
		String server = System.getProperty("pollfish.server");
		assertEquals(server + "/v1/a", ServiceUrl.of("http://ws.survey-host.example/v1/a"));
		assertEquals(server + "/v1/b", ServiceUrl.of("https://ws.survey-service.example/v1/b"));
		// Any other host is returned unchanged.
		assertEquals("http://other.example/v1/a", ServiceUrl.of("http://other.example/v1/a"));
	}

	/** The QUEUE preference without the times. */
	private static String queue(Activity activity) {
		String queue = DisplayUtils.getPreference(activity, "QUEUE");
		// Strips ':' and 13 digits only before '|' or the end: "1:101:7:11:1700000000000" becomes
		// "1:101:7:11", while "junk:1" stays as it is.
		return queue == null ? null : queue.replaceAll(":\\d{13}(?=\\||$)", "");
	}
}
