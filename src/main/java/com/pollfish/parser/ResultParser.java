/*
 * Turns a JSON result response into an AwardData holding the competition, its award, the display
 * mode and a ThemeConfig, and hands it to a ResultCallback. parse reads the required fields in a
 * fixed order. It then collects up to three theme image URLs (logo, indicator, won indicator) into
 * imageUrls and counts them in the static imagesToDownload. When nothing is queued the callback
 * fires at once. Otherwise one ResultImageDownloadTask per queued key is started with the shared
 * map, the award and the callback, and parse itself does not call the callback on that path.
 * imagesToDownload and lock are static, so every ResultParser shares them.
 */
package com.pollfish.parser;

import android.app.Activity;

import com.pollfish.constants.DisplayMode;
import com.pollfish.constants.ImageKey;
import com.pollfish.constants.Position;
import com.pollfish.survey.Award;
import com.pollfish.survey.AwardData;
import com.pollfish.survey.Competition;
import com.pollfish.survey.ThemeConfig;
import com.pollfish.sync.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultParser {
	
	static String tag = "";

    Position position;

    String json;
    Activity activity;
    
    /**
     * Maps each ImageKey to the URL to fetch; filled only by parse and handed as one shared map to
     * every download task it starts.
     */
    HashMap imageUrls = new HashMap();

    /**
     * Static, so one count is shared by all ResultParser instances.
     */
    static int imagesToDownload = 0;

    /**
     * Guards imagesToDownload, imageUrls and the award's bitmap map for the download tasks.
     */
    static final Object lock = new Object();
	
	public ResultParser(String json, Activity activity, Position pos){
		
		this.json = json;
        this.activity = activity;
        position = pos;
	}

	/**
	 * Parses the server response, sends image download requests by
     * using the {@link ResultImageDownloadTask} class, and constructs
     * the AwardData object representing the returned result.
     * Then passes the result on via the {@link ResultCallback} instance.
     *
     * @param callback Callback that receives the parsed result
	 */
	public final void parse(ResultCallback callback){

        // A null response produces no callback at all. When a field is missing or the JSON is
        // malformed, the callback gets null.
        if(json != null){
            try{
                // Reset before counting, since the counter is static and may still hold the total
                // from an earlier response.
                imagesToDownload = 0;

                JSONObject object = new JSONObject(json);

                
                // msg, won, competition, intrusion and theme with all its fields are required;
                // only claim_url is read with a fallback.
                String resultMessage = object.getString("msg");
                
                boolean won = object.getBoolean("won");
                
                JSONObject competitionObject = object.getJSONObject("competition");
                if(competitionObject != null){
                	
                	int competitionId = competitionObject.getInt("id");
                    String competitionName = competitionObject.getString("name");
                    long timeEnds = competitionObject.getLong("time_ends");
                    
                    JSONObject awardObject = competitionObject.getJSONObject("award");
                    if(awardObject != null){
                    	
                    	String awardName = awardObject.getString("name");
                        String imageUrl = awardObject.getString("image");

                        // The award image URL is stored in Award but is not queued for download by
                        // this parser.
                        Award prize = new Award(activity, awardName, imageUrl);

                        Competition competition = new Competition(competitionId, competitionName, timeEnds, prize);
                        
                        // The raw intrusion number is turned into a DisplayMode by
                        // DisplayMode.fromValue when the AwardData is built.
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

                        // The logo is queued only when custom_logo is true and logo_image is
                        // non-empty. Each put below uses a different key and adds one to the
                        // counter, so imagesToDownload equals imageUrls.size() once all three
                        // checks are done.
                        if(showCustomLogo && !logoImage.equalsIgnoreCase("")){
                            imageUrls.put(ImageKey.LOGO, logoImage);
                            imagesToDownload++;
                        }


                        // The indicator image is picked by screen side: the left URL for
                        // BOTTOM_LEFT or TOP_LEFT, the right URL for every other position.
                        // Example: position TOP_RIGHT, custom_indicator true and an empty
                        // indicator_image_right give no INDICATOR entry, even if the left URL is
                        // set.
                        if(showCustomIndicator){
                            if(position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT){
                                if(!indicatorImageLeft.equalsIgnoreCase("")) {
                                    imagesToDownload++;
                                    imageUrls.put(ImageKey.INDICATOR, indicatorImageLeft);
                                }
                            }
                            else{
                                if(!indicatorImageRight.equalsIgnoreCase("")) {
                                    imagesToDownload++;
                                    imageUrls.put(ImageKey.INDICATOR, indicatorImageRight);
                                }
                            }
                        }


                        // Same side rule for the won indicator, stored under YOUWON; with logo,
                        // indicator and won indicator all queued, imagesToDownload ends at 3.
                        if(showCustomWonIndicator){
                            if(position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT){
                                if(!wonIndicatorImageLeft.equalsIgnoreCase("")) {
                                    imagesToDownload++;
                                    imageUrls.put(ImageKey.YOUWON, wonIndicatorImageLeft);

                                }
                            }
                            else{
                                if(!wonIndicatorImageRight.equalsIgnoreCase("")) {
                                    imagesToDownload++;
                                    imageUrls.put(ImageKey.YOUWON, wonIndicatorImageRight);

                                }
                            }
                        }

                        // ThemeConfig receives every URL as read, including those that were not
                        // queued.
                        ThemeConfig themeConfig = new ThemeConfig(showCustomIndicator, showCustomLogo,
                                showCustomWonIndicator, colorMain, colorMainSel,
                                colorInfo, colorProgress, colorThank, colorThankTop, colorMainText,
                                logoImage, indicatorImageLeft, indicatorImageRight,
                                wonIndicatorImageLeft, wonIndicatorImageRight);
                        
                        AwardData award = new AwardData(resultMessage, won, competition, activity,
                        		DisplayMode.fromValue(intrusion), themeConfig);
                        // Optional: where the won screen's email form posts; "" when absent.
                        award.setClaimUrl(object.optString("claim_url"));


                        //Check for image urls and download them if there are any
                        if(imageUrls.size() > 0){


                            // A copy of the keys: the started tasks remove their key from imageUrls.
                            Iterator it = new ArrayList(this.imageUrls.keySet()).iterator();

                            // One task per queued key, each given the same imageUrls map, the
                            // award and the callback.
                            while(it.hasNext()){
                                ImageKey key = (ImageKey) it.next();


                                //Task to get our image from the server
                                ResultImageDownloadTask task = new ResultImageDownloadTask(this, key, imageUrls, award, callback);
                                task.execute();
                            }
                        }
                        else{
                            //No images to download, so the result is passed on right away
                            callback.onResultParsed(award);
                        }
                    }
                }
            }
            catch (JSONException e) {
                // Every JSON read that can throw comes before the first task is started, so a null
                // result means no download was begun for this response.
                callback.onResultParsed(null);
			}
		}
	}
}
