package com.pollfish.sync;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import com.pollfish.overlay.Survey;
import com.pollfish.parser.ResultParser;
import com.pollfish.parser.SurveyParser;
import com.pollfish.survey.AwardData;

/**
 * Started by RegisterDeviceTask once the device is registered: asks the survey service for this
 * device's award result and, when it has none, for a survey. The JSON goes to ResultParser or
 * SurveyParser on the UI thread; as the callback of both, it hands the parsed data to the overlay
 * (setSurveyData). The service answers 200 with the JSON, or another status when it has nothing.
 */
public final class ResultCallback extends AsyncTask<Void, Void, Void> implements SurveyCallback {

	/**
	 * The overlay view, not the parsed com.pollfish.survey.Survey that onSurveyParsed receives.
	 */
	Survey survey;
	String deviceId;
	String apiKey;
	Activity activity;
	boolean debug;

	String resultJson = null;
	String surveyJson = null;

	public ResultCallback(final Survey survey, final String deviceId, final String apiKey, final Activity activity, final boolean debug) {
		this.survey = survey;
		this.deviceId = deviceId;
		this.apiKey = apiKey;
		this.activity = activity;
		this.debug = debug;
	}

	/**
	 * Posts api_key, device_id, debug and time to the URL and returns the body of a 200 answer, or
	 * null for any other status.
	 */
	private String fetch(final String url) throws IOException {
		HttpResponse response = ServiceTask.post(url, "api_key", apiKey, "device_id", deviceId,
				"debug", String.valueOf(debug), "time", String.valueOf(System.currentTimeMillis()));
		// Only 200 counts. Any other status gives null, which lets doInBackground move on to the
		// survey call.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return null;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		try {
			// The award result is asked for first; the survey call is made only when this one did
			// not answer 200.
			resultJson = fetch("http://ws.survey-host.example/v1/device/result");
			if (resultJson == null) {
				surveyJson = fetch("http://ws.survey-host.example/v1/device/survey");
			}
		} catch (Exception e) {
			// After any failure both JSON fields are still null, so onPostExecute starts no parser
			// and the overlay gets no data.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// The parsers start the image download tasks, so they run here on the UI thread.
		if (resultJson != null) {
			// At most one parser runs, and a result takes precedence over a survey.
			new ResultParser(resultJson, activity, survey.getPosition()).parse(this);
		} else if (surveyJson != null) {
			new SurveyParser(surveyJson, activity, survey.getPosition()).parse(this);
		}
	}

	/**
	 * Called by ResultParser (or the last ResultImageDownloadTask) on the UI thread.
	 */
	public void onResultParsed(final AwardData award) {
		survey.setSurveyData(award, debug);
	}

	/**
	 * A null survey, from JSON that could not be parsed, is passed on to the overlay as it is.
	 */
	@Override
	public void onSurveyParsed(final com.pollfish.survey.Survey parsed) {
		survey.setSurveyData(parsed, debug);
	}
}
