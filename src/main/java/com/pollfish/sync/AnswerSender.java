package com.pollfish.sync;

import android.app.Activity;
import android.os.AsyncTask;

import com.pollfish.utils.DisplayUtils;
import com.pollfish.overlay.Survey;
import com.pollfish.survey.QuestionAnswer;
import com.pollfish.survey.SurveyAnswers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * backup mechanism that post answers to the server. In case of failure, it stores the results in the preferences queue to be posted later. (POST)  
 *
 */

public final class AnswerSender extends AsyncTask{

	SurveyAnswers answers;
	Activity activity;
	Survey survey = null;

	String apiKey ;
	String deviceId ;
	boolean debug = false;

	public AnswerSender(Activity activity, String apiKey, String deviceId, SurveyAnswers answers, Survey survey, boolean debug){
		this.apiKey = apiKey;
		this.deviceId = deviceId;
		this.answers = answers;
		this.activity = activity;
		this.survey = survey;
		this.debug = debug;
	}

	/**
	 * Sends and handles submission of answers to the server
	 * @return whether the answers were accepted, or null on an unexpected error
	 */
	private Boolean submitAnswers(){
		// Stays null if postAnswers throws anything it does not catch itself, such as an exception
		// from UrlEncodedFormEntity or a null apiKey.
		Boolean result = null;
		try {
			result = postAnswers(this.activity, this.apiKey, this.deviceId, this.answers, debug);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Posts the answers and takes the actions depending on the HTTP status code it receives from the server
	 * @return true for status code 200 or 304
	 */
	private Boolean postAnswers(Activity activity, String apiKey, String deviceId, SurveyAnswers answers, boolean debug) throws Exception{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(ServiceUrl.of("https://ws.survey-service.example/v1/device/save/multi/answers"));
		boolean success = false;
		try {
			// The capacity of 2 is only an initial size; the list grows to hold all six fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("api_key", apiKey.trim()));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId.trim()));
			nameValuePairs.add(new BasicNameValuePair("comp_id", String.valueOf(answers.getCompetitionId()).trim()));
			nameValuePairs.add(new BasicNameValuePair("s_id", String.valueOf(answers.getSurveyId()).trim()));
			nameValuePairs.add(new BasicNameValuePair("qa_json", toJsonArray(answers.getAnswers()).toString()));
			nameValuePairs.add(new BasicNameValuePair("debug", String.valueOf(debug)));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(post);
			if(response.getStatusLine().getStatusCode() == 200){
				success = true;
			}else if(response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404){
				success = false;
			}else if(response.getStatusLine().getStatusCode() == 304){
				success = true;
			}else{
				success = false;
			}
			// Check what is the status code returned by the server
			if(response.getStatusLine().getStatusCode() == 200
					|| response.getStatusLine().getStatusCode() == 304
					|| response.getStatusLine().getStatusCode() == 400
					|| response.getStatusLine().getStatusCode() == 403
					|| response.getStatusLine().getStatusCode() == 404)
			{
				synchronized (Survey.queueLock) {
					// Get preferences to check if the questions are excisting
					String preferences=DisplayUtils.getPreference(activity, "QUEUE");
					// In debug mode the queue is never touched, and an empty or null queue has
					// nothing to remove, so removeAnswersFromQueue is skipped.
					if(preferences != null && !debug && !preferences.trim().equalsIgnoreCase(""))removeAnswersFromQueue(activity, preferences);
				}
			}else {
				if(!debug){
					synchronized(Survey.queueLock){
						// buildQueueString also calls setPreference when the queue already holds
						// entries; the value it returns is written here again.
						DisplayUtils.setPreference(activity, "QUEUE", buildQueueString(answers));
					}
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			if(!debug){
				synchronized(Survey.queueLock){
					DisplayUtils.setPreference(activity, "QUEUE", buildQueueString(answers));
				}
			}
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		return success;
	}

	/**
	 * generates the string of the queue to save in the preferences  
	 * @param answers the answers to add to the queue
	 */
	private String buildQueueString(SurveyAnswers answers){
		String preferences = DisplayUtils.getPreference(activity, "QUEUE");
		String answerForPref = "";
		// A null or blank queue just serializes every answer in map order, with no duplicate
		// check.
		if(preferences != null){
			if(preferences.trim().compareToIgnoreCase("") == 0){
				int i = 0;
				for(String key : answers.getAnswers().keySet()){
					QuestionAnswer answer = answers.getAnswers().get(key);
					if(i == 0){
						answerForPref = answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
					}else{
						answerForPref += "|"+answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
					}
					i++;
				}
			}else {
				// Adding if not already inserted
				String[] questionAndAnswersSplit = DisplayUtils.split(preferences, "|");
				if(questionAndAnswersSplit.length > 0){
					boolean alreadyQueued = false;
					for(String key : answers.getAnswers().keySet()){
						QuestionAnswer answer = answers.getAnswers().get(key);

						// queue entries have the form qId:surveyId:compId:answerIds:time, separated by '|'
						String[] questionAndAnswers = null;
						for(int k = 0; k < questionAndAnswersSplit.length; k++){
							questionAndAnswers = DisplayUtils.split(questionAndAnswersSplit[k], ":");
							// Entries with fewer than four ':' fields are never matched, so they
							// never block an add.
							if(questionAndAnswers.length > 3){
								if(!(questionAndAnswers[0].equalsIgnoreCase(answer.getQuestionId()) 
										&& questionAndAnswers[1].equalsIgnoreCase(answers.getSurveyId())
										&& questionAndAnswers[2].equalsIgnoreCase(answers.getCompetitionId())
								)){
									alreadyQueued = false;
								}else{
									alreadyQueued = true;
									break;
								}
							}
						}
						if(!alreadyQueued){
							// In case question Id is not found in queue, insert it in preferences.
							// adding the new qId
							if(answerForPref.trim().equalsIgnoreCase("")){
								answerForPref = answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
							}else{
								answerForPref += "|"+answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
							}
						}
					}
					// New entries are appended after the existing queue, so older entries keep
					// their place at the front.
					if(!answerForPref.trim().equalsIgnoreCase("")){
						answerForPref = preferences + "|" + answerForPref;
					}else{
						answerForPref = preferences ;
					}
					DisplayUtils.setPreference(activity, "QUEUE", answerForPref);
				}else{
					int i = 0;
					for(String key : answers.getAnswers().keySet()){
						QuestionAnswer answer = answers.getAnswers().get(key);
						if(i == 0){
							answerForPref = answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
						}else{
							answerForPref += "|"+answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
						}
						i++;
					}
				}
			}
		}else{
			int i = 0;
			for(String key : answers.getAnswers().keySet()){
				QuestionAnswer answer = answers.getAnswers().get(key);
				if(i == 0){
					answerForPref = answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
				}else{
					answerForPref += "|"+answer.getQuestionId()+":"+answers.getSurveyId()+":"+answers.getCompetitionId()+":"+answer.getAnswerIds()+":"+answer.getTime();
				}
				i++;
			}
		}
		return answerForPref;
	}

	/**
	 * Builds the JSON array of question answers sent to the server
	 * 
	 * @param hashMap the answers keyed by question
	 * @return the JSON array
	 */
	private static JSONArray toJsonArray(HashMap<String, QuestionAnswer> hashMap){
		JSONArray jsonArray = new JSONArray();
		try{
			for(String key : hashMap.keySet()){
				QuestionAnswer answer = hashMap.get(key);
				JSONObject answerJsonObject= new JSONObject();
				answerJsonObject.put("q_id", answer.getQuestionId());
				answerJsonObject.put("answer_ids", answer.getAnswerIds());
				answerJsonObject.put("time", answer.getTime());
				jsonArray.put(answerJsonObject);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Remove answers from queue that we tried to save to server and they were saved successfully
	 * @param activity the activity that called this method
	 * @param preferences the preferences String that is currently saved in the preferences
	 * @return true if completed successfully
	 */
	private boolean removeAnswersFromQueue(Activity activity, String preferences){
		String[] questionAndAnswersSplit = DisplayUtils.split(preferences, "|");
		String newPreferencesString = "";
		if(questionAndAnswersSplit.length > 0){
			// Declared outside the entry loop but always reassigned by the inner loop whenever
			// there is at least one answer; if the answer map is empty, every well-formed entry is
			// kept.
			boolean executeDelete = false;
			for(int i = 0; i < questionAndAnswersSplit.length; i++){
				String[] questionAndAnswers = DisplayUtils.split(questionAndAnswersSplit[i], ":");
				if(questionAndAnswers.length > 3){
					for(String key : answers.getAnswers().keySet()){
						QuestionAnswer answer = answers.getAnswers().get(key);
						if(questionAndAnswers[0].equalsIgnoreCase(answer.getQuestionId()) 
								&& questionAndAnswers[1].equalsIgnoreCase(answers.getSurveyId())
								&& questionAndAnswers[2].equalsIgnoreCase(answers.getCompetitionId())
						){
							executeDelete = true;
							break;
						}else{
							executeDelete = false;
						}
					}
					if(!executeDelete){
						if(!newPreferencesString.trim().equalsIgnoreCase("")){
							newPreferencesString += "|"+questionAndAnswersSplit[i];
						}else{
							newPreferencesString = questionAndAnswersSplit[i];
						}
					}
				}
			}
			// Writes an empty string when every entry was removed, which onPostExecute treats the
			// same as no queue.
			DisplayUtils.setPreference(activity, "QUEUE",newPreferencesString);
		}
		// Always returns true; the return value is not used by the caller.
		return true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return submitAnswers();
	}
	@Override
	protected final void onPostExecute(Object result) {
		String preferences = DisplayUtils.getPreference(activity, "QUEUE");
		if(preferences == null || preferences.trim().equalsIgnoreCase("")){
			// Check if survey can be shown
			if(survey.canShowSurvey()){
				// Checking and setting isSurveyShown under overlayLock keeps two finishing senders
				// from showing the same survey twice.
				synchronized (Survey.overlayLock) {
					if(!survey.isSurveyShown()){
						survey.setSurveyShown(true);
						DisplayUtils.showSurvey(activity, survey, debug);
					}
				}
			}
		}
	}
}
