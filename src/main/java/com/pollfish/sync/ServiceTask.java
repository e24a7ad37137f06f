package com.pollfish.sync;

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

/**
 * Common base of the tasks that tell the survey service about an event and ignore its answer
 * (SurveyFetchTask, UploadTask, CompleteSurveyTask, ClaimRewardTask, EmailSubmitTask). Like
 * AnswerTask, it form-POSTs api_key, device_id, the task's own fields and time to the URL, which
 * goes through {@link ServiceUrl}. Returns the status code, or null when the request failed.
 */
abstract class ServiceTask extends AsyncTask<Void, Void, Integer> {

	String url;
	String[] fields;

	/**
	 * @param fields the task's own fields as name, value, name, value ...
	 */
	ServiceTask(final String url, final String apiKey, final String deviceId, final String... fields) {
		// time is read here, when the task is built, so a task executed later still sends its
		// creation time.
		this.url = url;
		List<String> all = new ArrayList<String>();
		all.add("api_key");
		all.add(apiKey);
		all.add("device_id");
		all.add(deviceId);
		// fields must come as name, value pairs; post pairs them by position.
		for (String field : fields) {
			all.add(field);
		}
		all.add("time");
		all.add(String.valueOf(System.currentTimeMillis()));
		this.fields = all.toArray(new String[all.size()]);
	}

	/**
	 * Posts the fields (name, value, name, value ...) as a form to the URL taken through
	 * {@link ServiceUrl} and returns the response.
	 */
	static HttpResponse post(final String url, final String... fields) throws IOException {
		// A new client for each request, so nothing is shared between tasks.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ServiceUrl.of(url));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Steps by two: fields[i] is a name and fields[i + 1] its value. An odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			nameValuePairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		return httpclient.execute(httppost);
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		try {
			HttpResponse response = post(url, fields);
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
