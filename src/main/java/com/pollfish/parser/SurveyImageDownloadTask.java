package com.pollfish.parser;

import com.pollfish.constants.ImageKey;
import com.pollfish.survey.Survey;
import com.pollfish.sync.SurveyCallback;

import java.util.HashMap;

/**
 * Downloads the image for key from imageUrls and stores it in the survey's bitmap map. Each
 * download decrements the shared counter SurveyParser.imageCount, and the callback gets the survey
 * once that counter reaches zero.
 */
public final class SurveyImageDownloadTask extends ImageDownloadTask {
	Survey survey;
	SurveyCallback callback;
	
	public SurveyImageDownloadTask(SurveyParser parser, ImageKey key,
			HashMap imageUrls, Survey survey, SurveyCallback callback) {
		super(key, imageUrls, survey.getImageBitmaps(), SurveyParser.lock);
		this.survey = survey;
		this.callback = callback;
	}

	@Override
	int countDown() {
		// A static counter shared by every survey download; it is only changed under
		// SurveyParser.lock.
		SurveyParser.imageCount = SurveyParser.imageCount - 1;
		return SurveyParser.imageCount;
	}

	@Override
	void onImagesDownloaded() {
		// With no callback the last download still finishes, but no one receives the survey.
		if (callback != null){
			callback.onSurveyParsed(survey);
		}
	}
}
