/*
 * Collects device details when constructed and posts them as a form to the service's device
 * registration address on a background thread. On success it starts a ResultCallback with the same
 * survey, device id, API key, activity and debug flag. The constructor reads the API key from the
 * API_KEY preference and gets the other values through DisplayUtils helpers. postRegistration
 * returns true only for status 200. Other statuses and IO errors give false, and an unchecked
 * exception gives null, which onPostExecute checks for before unboxing.
 */
package com.pollfish.sync;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.pollfish.utils.DisplayUtils;
import com.pollfish.overlay.Survey;

public final class RegisterDeviceTask extends AsyncTask<Void, Void, Boolean> {
	String apiKey;
	String deviceId;
	String provider;

	String osVersion;
	String os;
	String locale;
	String deviceDescr;
	String manufacturer;
	Point screenSize;
	Location location;

	Survey survey;
	Activity activity;
	boolean debug;

	public RegisterDeviceTask(final Activity activity, final Survey survey, final boolean debug) {

		this.activity = activity;
		this.survey = survey;
		this.debug = debug;

		// API KEY
		apiKey = DisplayUtils.getPreference(activity, "API_KEY");

		// DEVICE ID
		deviceId = DisplayUtils.getDeviceId(activity);

		// PROVIDER
		provider = DisplayUtils.getProvider(activity);

		// OS VERSION
		osVersion = DisplayUtils.getOsVersion();

		// OPERATING SYSTEM
		os = "0";

		// LOCALE
		String locale = Locale.getDefault().getLanguage();
		// An empty language code from the default locale is sent as "unknown".
		if (locale.equalsIgnoreCase("") || locale == null) {
			locale = "unknown";
		}
		this.locale = locale;

		// DEVICE DESCR
		deviceDescr = DisplayUtils.getDeviceDescription();

		// MANUFACTURER
		manufacturer = DisplayUtils.getManufacturer();

		// Get Screen Size
		screenSize = DisplayUtils.getScreenSize(activity);

		// Get Location
		location = DisplayUtils.getLocation(activity);

	}

	/**
	 * Returns null rather than false if postRegistration throws an unchecked exception.
	 */
	private Boolean register() {
		Boolean response = null;
		try {
			response = postRegistration(apiKey, deviceId, provider, osVersion, os, locale, deviceDescr, manufacturer, screenSize, location, debug);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Static and driven only by its arguments, so it reads none of the task's fields.
	 */
	private static Boolean postRegistration(final String apiKey, final String deviceId, final String provider, final String osVersion, final String os,
											final String locale, final String deviceDescr, final String manufacturer, final Point screenSize, final Location location, final boolean debug) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ServiceUrl.of("http://ws.survey-host.example/v1/device/register"));
		Boolean result = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
			nameValuePairs.add(new BasicNameValuePair("provider", provider));
			nameValuePairs.add(new BasicNameValuePair("os_ver", osVersion));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("locale", locale));
			nameValuePairs.add(new BasicNameValuePair("device_descr", deviceDescr));
			nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
			nameValuePairs.add(new BasicNameValuePair("debug", String.valueOf(debug)));
			nameValuePairs.add(new BasicNameValuePair("version", "4"));
			nameValuePairs.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
			// Screen width and height are sent only when a size was obtained.
			if (screenSize != null) {
				nameValuePairs.add(new BasicNameValuePair("scr_w", String.valueOf(screenSize.x)));
				nameValuePairs.add(new BasicNameValuePair("scr_h", String.valueOf(screenSize.y)));
			}
			if (location != null) {
				// Both coordinates must be non-zero, so a location on the equator or prime
				// meridian is left out. Degrees pass through float before scaling, so a longitude
				// of 23.7275 becomes about 23727500. The float's precision limits the lower
				// digits.
				if (location.getLatitude() != 0 && location.getLongitude() != 0) {
					nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf((int) (((float) location.getLongitude()) * 1E6))));
					nameValuePairs.add(new BasicNameValuePair("lan", String.valueOf((int) (((float) location.getLatitude()) * 1E6))));

				}
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);

			// Only 200 yields true. 403 also logs a warning, and any status not listed leaves the
			// initial false.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = true;
			} else if (response.getStatusLine().getStatusCode() == 403) {
				Log.w("SurveyKit", "api key not found");
				result = false;
			} else if (response.getStatusLine().getStatusCode() == 404) {
				result = false;
			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after both a response and a caught IO failure, releasing the client's connections.
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		return register();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		// The null check keeps unboxing from failing when register returned null.
		if (result != null && result) {
			new ResultCallback(survey, deviceId, apiKey, activity, debug).execute();
		}
	}
}
