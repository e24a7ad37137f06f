package com.pollfish.parser;

import com.pollfish.constants.ImageKey;
import com.pollfish.survey.AwardData;
import com.pollfish.sync.ResultCallback;

import java.util.HashMap;

/**
 * Downloads the image for key from imageUrls and stores it in the award's bitmap map. Each
 * download decrements the shared counter ResultParser.imagesToDownload, and the callback gets the
 * award once that counter reaches zero.
 */
public final class ResultImageDownloadTask extends ImageDownloadTask {
	AwardData award;
	ResultCallback callback;

	public ResultImageDownloadTask(ResultParser parser, ImageKey key,
			HashMap imageUrls, AwardData award, ResultCallback callback) {
		super(key, imageUrls, award.getImageBitmaps(), ResultParser.lock);
		this.award = award;
		this.callback = callback;
	}

	@Override
	int countDown() {
		// A static counter shared by every award download; it is only changed under
		// ResultParser.lock.
		ResultParser.imagesToDownload = ResultParser.imagesToDownload - 1;
		return ResultParser.imagesToDownload;
	}

	@Override
	void onImagesDownloaded() {
		// With no callback the last download still finishes, but no one receives the award.
		if (callback != null){
			callback.onResultParsed(award);
		}
	}
}
