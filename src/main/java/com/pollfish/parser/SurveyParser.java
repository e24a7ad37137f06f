/*
 * Turns a JSON survey response into a Survey holding its questions, competition, award, display
 * mode and ThemeConfig, and hands it to a SurveyCallback. parse first reads the survey fields and
 * builds a question model for each entry whose type it handles, with the answers put into
 * comparator order. It then collects up to four image URLs (award, logo, indicator, won indicator)
 * into imageUrls and counts them in the static imageCount. With no URLs the callback fires at
 * once. Otherwise one SurveyImageDownloadTask per queued key is started with the shared map, the
 * survey and the callback. imageCount and lock are static, so every SurveyParser shares them.
 */
package com.pollfish.parser;

import android.app.Activity;
import android.util.SparseArray;

import com.pollfish.constants.DisplayMode;
import com.pollfish.constants.ImageKey;
import com.pollfish.constants.Position;
import com.pollfish.constants.QuestionType;
import com.pollfish.survey.Answer;
import com.pollfish.survey.Award;
import com.pollfish.survey.BooleanQuestion;
import com.pollfish.survey.Competition;
import com.pollfish.survey.MultiChoiceQuestion;
import com.pollfish.survey.PollSession;
import com.pollfish.survey.Survey;
import com.pollfish.survey.ThemeConfig;
import com.pollfish.sync.SurveyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyParser {

	static String tag = "";

    /**
     * Overwritten for each question in parse, so after parsing it holds the type of the last
     * question read.
     */
    private QuestionType questionType;

    Position position;

    /**
     * Maps each ImageKey to its URL; replaced with a new map at the start of every parse and then
     * shared with every download task that call starts.
     */
    HashMap imageUrls = new HashMap();
    Activity activity;

    String json;

    /**
     * Static, so one count is shared by all SurveyParser instances.
     */
    static int imageCount = 0; //The number of images to download

    /**
     * Guards imageCount, imageUrls and the survey's bitmap map for the download tasks.
     */
    static final Object lock = new Object();
	
	public SurveyParser(String json, Activity activity, Position nPosition){
		this.json = json;
        this.position = nPosition;
        this.activity = activity;
	}

	/**
	 * Parses the server response, sends image download requests by
	 * using the {@link SurveyImageDownloadTask} class, and constructs
	 * the Survey object representing a returned survey.
	 * Then passes the result on via the {@link SurveyCallback} instance.
	 *
	 * @param callback Callback that receives the parsed survey
	 */

	public final void parse(SurveyCallback callback){
		// A fresh map per call, so URLs queued by an earlier parse on this parser are not fetched
		// again.
		imageUrls = new HashMap();

        if(json != null){

            try{
            	JSONObject object = new JSONObject(json);
                // These top-level fields are required: a missing key or a wrong type throws
                // JSONException, which ends the call with a null survey.
                int surveyCode = object.getInt("s_id");
                int surveySize = object.getInt("s_size");
                int estTime = object.getInt("est_time");
                int headQuestion = object.getInt("head_id");
                boolean hasIncentive = object.getBoolean("hasIncentive");
                String endMsg = object.getString("end_msg");
                String infoText = object.getString("info");
                String terms = object.getString("terms");

                SparseArray allQuestions = new SparseArray();

                JSONArray questionsArray = object.getJSONArray("questions");

                // Questions are stored by their id in a SparseArray, so a later question with the
                // same id replaces an earlier one.
                for(int i = 0; i < questionsArray.length(); i++) {

                    JSONObject questionObject = questionsArray.getJSONObject(i);
                    //Check to see its not null
                    if(questionObject != null){

                    	int questionKey = questionObject.getInt("id");
                    	int style = questionObject.getInt("style");
                        int height = questionObject.getInt("height");
                        String prompt = questionObject.getString("prompt");

                        JSONArray answersArray = questionObject.getJSONArray("answers");

                        if((answersArray != null)){


                            // sortedMap is keyed by answer id and ordered by KeyComparator; an id
                            // that the comparator treats as equal to one already present replaces
                            // that answer.
                            KeyComparator comp = new KeyComparator(this);
                            TreeMap sortedMap = new TreeMap(comp);

                            // With an empty answers array this set stays empty, the question gets
                            // an empty answer map, and fromStyle is called with a count of 0.
                            SortedSet sortedAnswerSet = new TreeSet();

                            JSONObject tmpObj;
                            for(int j = 0; j < answersArray.length(); j++) {

                                tmpObj = answersArray.getJSONObject(j);
                                if(tmpObj != null){

                                	//Get the answers for this specific question
                                	int id = tmpObj.getInt("id");
                                    int order = tmpObj.getInt("order");
                                    String answerBody = tmpObj.getString("body");
                                    int nextQ = tmpObj.getInt("next_q");

                                    Answer answerModel = new Answer(id, order, answerBody, nextQ);

                                    sortedMap.put(id, answerModel);

                                    //Rebuild the sorted set of entries after every added answer
                                    sortedAnswerSet = new TreeSet(new EntryComparator());
                                    sortedAnswerSet.addAll(sortedMap.entrySet());
                                }
                            }

                            Iterator iter = sortedAnswerSet.iterator();
                            // Copies the answers in the set's order into a LinkedHashMap keyed by
                            // answer id, which keeps that order for whoever iterates it later.
                            LinkedHashMap temporaryInsertionOrdered = new LinkedHashMap();
                            while (iter.hasNext()) {
                                Map.Entry<Integer, Answer> answerEntry = ((Map.Entry<Integer, Answer>)iter.next());

                                Answer singleAnswerModel = answerEntry.getValue();
                                temporaryInsertionOrdered.put(singleAnswerModel.getId(), singleAnswerModel);
                            }

							// The type comes from the style and the answer count; a type other
							// than the three handled below leaves the question out of
							// allQuestions.
							questionType = QuestionType.fromStyle(style, sortedMap.size());
                            
                            if(questionType == QuestionType.BOOLEAN_TYPE) {
                                BooleanQuestion model = new BooleanQuestion(questionKey, style, prompt, temporaryInsertionOrdered, height);
                                allQuestions.put(questionKey, model);
                            } else if(questionType == QuestionType.RADIO_TYPE) {
                                PollSession model = new PollSession(questionKey, style, prompt, temporaryInsertionOrdered, height);
                                allQuestions.put(questionKey, model);
                            } else if(questionType == QuestionType.MULTICHOICE_TYPE) {
                                MultiChoiceQuestion model = new MultiChoiceQuestion(questionKey, style, prompt, temporaryInsertionOrdered, height);
                                allQuestions.put(questionKey, model);
                            }
                        }
                     }
                }

                // Reset only after all questions are parsed, since the counter is static and may
                // still hold an earlier total.
                imageCount = 0;

                // competition, award, intrusion and theme are required too; a missing one throws
                // and yields a null survey.
                JSONObject competitionObject = object.getJSONObject("competition");

                int competitionId = competitionObject.getInt("id");
                String competitionName = competitionObject.getString("name");
                long timeEnds = competitionObject.getLong("time_ends");

                JSONObject awardObject = competitionObject.getJSONObject("award");

                String awardName = awardObject.getString("name");
                String imageUrl = awardObject.getString("image");

                // The award image needs no theme flag, only a non-empty URL, while Award below is
                // given the URL either way.
                if(!imageUrl.equalsIgnoreCase("")) {
                    imageCount++;
                    imageUrls.put(ImageKey.AWARD, imageUrl);
                }

                Award prize = new Award(activity, awardName, imageUrl);

                Competition competition = new Competition(competitionId, competitionName, timeEnds, prize);
                
                int intrusion = object.getInt("intrusion");

                JSONObject theme = object.getJSONObject("theme");

                boolean showCustomIndicator = theme.getBoolean("custom_indicator");
                boolean showCustomLogo = theme.getBoolean("custom_logo");

                boolean showCustomWonIndicator = theme.getBoolean("custom_won_indicator");

                int colorMain = theme.getInt("color_main");
                int colorMainSel = theme.getInt("color_main_sel");
                int colorInfo = theme.getInt("color_info");
                int colorProgress = theme.getInt("color_progress");
                int colorThank = theme.getInt("color_thank");
                int colorThankTop = theme.getInt("color_thank_top");
                int colorMainText = theme.getInt("color_main_text");

                String indicatorImageLeft = theme.getString("indicator_image_left");
                String indicatorImageRight = theme.getString("indicator_image_right");

                String wonIndicatorImageLeft = theme.getString("won_indicator_image_left");
                String wonIndicatorImageRight = theme.getString("won_indicator_image_right");

                String logoImage = theme.getString("logo_image");

                // Each put below uses a different key and adds exactly one to the counter, so
                // imageCount ranges from 0 to 4 and equals imageUrls.size() before any task
                // starts.
                if(showCustomLogo && (!logoImage.equalsIgnoreCase(""))) {
                    imageCount++;
                    imageUrls.put(ImageKey.LOGO, logoImage);
                }

                // Side rule: the left URL for BOTTOM_LEFT or TOP_LEFT, the right URL for any other
                // position. Example: BOTTOM_RIGHT with custom_indicator true and an empty
                // indicator_image_right queues no INDICATOR image, whatever the left URL holds.
                if(showCustomIndicator){
                    if(position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT){
                        if(!indicatorImageLeft.equalsIgnoreCase("")) {
                            imageCount++;
                            imageUrls.put(ImageKey.INDICATOR, indicatorImageLeft);
                        }
                    }
                    else{
                        if(!indicatorImageRight.equalsIgnoreCase("")) {
                            imageCount++;
                            imageUrls.put(ImageKey.INDICATOR, indicatorImageRight);
                        }
                    }
                }

                // Same side rule for the won indicator, stored under YOUWON; with the award, logo,
                // indicator and won indicator all queued, imageCount ends at 4.
                if(showCustomWonIndicator){
                    if(position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT){
                        if(!wonIndicatorImageLeft.equalsIgnoreCase("")) {
                            imageCount++;
                            imageUrls.put(ImageKey.YOUWON, wonIndicatorImageLeft);
                        }
                    }
                    else{
                        if(!wonIndicatorImageRight.equalsIgnoreCase("")) {
                            imageCount++;
                            imageUrls.put(ImageKey.YOUWON, wonIndicatorImageRight);
                        }
                    }
                }

                // ThemeConfig keeps every URL as read, including those that were not queued.
                ThemeConfig themeConfig = new ThemeConfig(showCustomIndicator, showCustomLogo,
                        showCustomWonIndicator, colorMain, colorMainSel,
                        colorInfo, colorProgress, colorThank, colorThankTop, colorMainText,
                        logoImage, indicatorImageLeft, indicatorImageRight,
                        wonIndicatorImageLeft, wonIndicatorImageRight);

                // The intrusion number becomes a DisplayMode through DisplayMode.fromValue here.
                Survey survey = new Survey(surveyCode, surveySize, estTime, hasIncentive,
                		allQuestions, competition, headQuestion, endMsg, infoText, 
                		terms, DisplayMode.fromValue(intrusion), themeConfig);


                //Check for image urls and download them if there are any
                if(imageUrls.size() > 0){


                    // A copy of the keys: the started tasks remove their key from imageUrls.
                    Iterator it = new ArrayList(this.imageUrls.keySet()).iterator();

                    // One task per queued key, each given the same imageUrls map, the survey and
                    // the callback; this method does not call the callback on this path.
                    while(it.hasNext()){
                        ImageKey key = (ImageKey) it.next();


                        //Task to get our image from the server
                        SurveyImageDownloadTask task = new SurveyImageDownloadTask(this, key, imageUrls, survey, callback);
                        task.execute();
                    }
                }
                else{
                    //No images to download, so the survey is passed on right away
                    callback.onSurveyParsed(survey);
                }
            }
            catch (JSONException e) {
                // All reads that can throw come before the first task starts, so a null survey
                // means no download was begun by this call.
                callback.onSurveyParsed(null);
			}
		}
	}
}
