/*
 * Sends one question's answers to the survey service as a form POST on a background thread and
 * keeps a queue of unsent answers, stored in the QUEUE preference, in step with the outcome.
 * doInBackground calls submitAnswers, which wraps postAnswers. A 200 or 304 removes the question's
 * records from the queue. Any other status, and any IO failure, stores a record unless debug is
 * set. Records are joined by "|" and each has the form q_id:s_id:comp_id:answer_ids:time. Each
 * read and rewrite of the queue runs while holding Survey.queueLock.
 */
package com.pollfish.sync;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.pollfish.utils.DisplayUtils;
import com.pollfish.overlay.Survey;

public final class AnswerTask extends AsyncTask<Void, Void, Boolean> {

	String apiKey;
	String deviceId;
	int compId;
	int questionId;
	int surveyId;
	String answerIds;

	Activity activity;
	Survey survey = null;
	/**
	 * Zero means "stamp with the current time when posting"; the constructor always resets it to
	 * zero.
	 */
	long time = 0;
	boolean debug = false;

	public AnswerTask(final Activity activity, final String apiKey, final String deviceId, final int compId, final int s_id, final int q_id, final String answerIds,
			final boolean debug) {

		this.apiKey = apiKey;

		this.deviceId = deviceId;

		this.compId = compId;

		this.questionId = q_id;

		this.surveyId = s_id;

		this.answerIds = answerIds;

		this.time = 0;

		this.activity = activity;

		this.survey = null;

		this.debug = debug;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		return submitAnswers();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
	}

	/**
	 * Returns null instead of false when postAnswers throws an unchecked exception, for example
	 * when trimming a null apiKey or deviceId.
	 */
	private Boolean submitAnswers() {
		Boolean response = null;
		try {
			response = postAnswers(activity, apiKey, deviceId, compId, surveyId, questionId, answerIds, time, debug);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private Boolean postAnswers(final Activity activity, final String apiKey, final String deviceId, final int compId, final int s_id, final int q_id,
			final String answer_id, long time, final boolean debug) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ServiceUrl.of("http://ws.survey-host.example/v1/device/save/answers"));
		Boolean result = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("api_key", apiKey.trim()));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId.trim()));
			nameValuePairs.add(new BasicNameValuePair("comp_id", String.valueOf(compId).trim()));
			nameValuePairs.add(new BasicNameValuePair("s_id", String.valueOf(s_id).trim()));
			nameValuePairs.add(new BasicNameValuePair("q_id", String.valueOf(q_id).trim()));
			// Answer ids are sent untrimmed, and the same text goes into any queue record.
			nameValuePairs.add(new BasicNameValuePair("answer_ids", answer_id));
			nameValuePairs.add(new BasicNameValuePair("debug", String.valueOf(debug)));
			// Only the local copy is set, so the field stays zero. The same timestamp is sent and
			// written into any queue record built below.
			if (time == 0) {
				time = System.currentTimeMillis();
			}
			nameValuePairs.add(new BasicNameValuePair("time", String.valueOf(time)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200) {
				// Holding the shared lock keeps this read of QUEUE and the rewrite inside
				// removeAnswerFromQueue from interleaving with other holders of the lock.
				synchronized (Survey.queueLock) {// thread safe

					String queue = DisplayUtils.getPreference(activity, "QUEUE");


					// A missing or blank queue has nothing to remove.
					if (queue != null && !queue.trim().equalsIgnoreCase("")) {
						removeAnswerFromQueue(activity, queue, String.valueOf(q_id).trim());
					}
				}
				result = true;
			} else if (response.getStatusLine().getStatusCode() == 403) {
				result = false;
			} else if (response.getStatusLine().getStatusCode() == 404) {
				result = false;
			} else if (response.getStatusLine().getStatusCode() == 304) {
				synchronized (Survey.queueLock) {// thread safe

					String queue = DisplayUtils.getPreference(activity, "QUEUE");

					if (queue != null && !queue.trim().equalsIgnoreCase("")) {
						removeAnswerFromQueue(activity, queue, String.valueOf(q_id).trim());
					}
				}
				result = true;
			}else if (response.getStatusLine().getStatusCode() == 400) {
				result = false;
			} else {
				synchronized (Survey.queueLock) {// thread safe
					if (!debug) {
						DisplayUtils.setPreference(activity, "QUEUE", buildQueueEntry(q_id, s_id, compId, answer_id, time));
					} 
				}
				result = false;
			}
			
			// Every status other than 200 and 304 reaches this block, so 400, 403 and 404 answers
			// are also kept for a retry outside debug mode. buildQueueEntry leaves the queue
			// unchanged if the question is already there.
			if(response.getStatusLine().getStatusCode() != 200  && response.getStatusLine().getStatusCode() != 304) {
				synchronized (Survey.queueLock) {// thread safe
					if (!debug) {
						DisplayUtils.setPreference(activity, "QUEUE", buildQueueEntry(q_id, s_id, compId, answer_id, time));
					} 
				}
			}

		} catch (IOException e) {
			// ClientProtocolException included: the answer is queued for the next try.
			synchronized (Survey.queueLock) {// thread safe
				if (!debug){
					DisplayUtils.setPreference(activity, "QUEUE", buildQueueEntry(q_id, s_id, compId, answer_id, time));
				}
			}
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Returns the queue text for the caller to save; this method writes nothing. For example, a
	 * stored "7:2:1:3:100" with q_id 9, s_id 2, compId 1, answers "5" and time 200 gives
	 * "7:2:1:3:100|9:2:1:5:200".
	 */
	private String buildQueueEntry(final int q_id, final int s_id, final int compId, final String answer_id, final long time) {

		String queue = DisplayUtils.getPreference(activity, "QUEUE");


		// build string
		if (queue != null) {
			if (queue.trim().compareToIgnoreCase("") == 0) {
				// A blank stored queue is replaced rather than appended to, which avoids a leading
				// "|".
				queue = "" + q_id + ":" + s_id + ":" + compId + ":" + answer_id + ":" + time;
			} else {
				if (questionNotQueued(queue, String.valueOf(q_id))) {
					queue = queue + "|" + q_id + ":" + s_id + ":" + compId + ":" + answer_id + ":" + time;
				}
			}
		} else {
			queue = "" + q_id + ":" + s_id + ":" + compId + ":" + answer_id + ":" + time;
		}


		return queue;
	}

	/**
	 * Removes the entries of the given question from the queue and saves the queue if it changed.
	 */
	private static boolean removeAnswerFromQueue(final Activity activity, final String queue, final String q_id) {


		// Set only when a record for q_id is dropped; this flag decides whether anything is saved.
		boolean modified = false;
		String preferences = queue;
		String newPreferencesString = "";

		String[] questions = DisplayUtils.split(preferences, "|");

		if (questions.length > 0) {
			for (int i = 0; i < questions.length; i++) {

				String[] question = DisplayUtils.split(questions[i], ":");

				// Records with fewer than four pieces are left out of the rebuilt text. That text
				// is saved only when a match was removed, so otherwise such records stay. For
				// example, "7:..|9:.." with q_id "9" saves "7:.." and returns true.
				if (question.length > 3) {
					if (!question[0].equalsIgnoreCase(q_id)) {


						// The first kept record starts the string, which keeps "|" only between
						// records.
						if (!newPreferencesString.trim().equalsIgnoreCase("")) {
							newPreferencesString = newPreferencesString + "|" + questions[i];
						} else {
							newPreferencesString = questions[i];
						}

					} else {


						modified = true;
					}

				}
			}

		}

		if (modified) {
			DisplayUtils.setPreference(activity, "QUEUE", newPreferencesString);
		}
		return modified;
	}

	/**
	 * Checks that the given question is not yet in the queue.
	 */
	private static boolean questionNotQueued(final String queue, final String q_id) {

		// Only the first field of each record is compared, ignoring case, and the loop stops at
		// the first match. For example, q_id "9" against "7:..|9:.." gives false.
		boolean notQueued = true;

		String[] questions = DisplayUtils.split(queue, "|");

		if (questions.length > 0) {
			for (int i = 0; i < questions.length; i++) {

				String[] question = DisplayUtils.split(questions[i], ":");

				if (question.length > 0) {
					if (question[0].equalsIgnoreCase(q_id)) {


						notQueued = false;
						break;
					}
				}
			}

		}

		return notQueued;
	}
}
