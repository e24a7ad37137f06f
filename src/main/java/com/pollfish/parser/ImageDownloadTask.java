package com.pollfish.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pollfish.constants.ImageKey;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Common base of {@link SurveyImageDownloadTask} and {@link ResultImageDownloadTask}: downloads the
 * image for key from imageUrls and stores it in the model's bitmap map. Every download, failed or
 * not, decrements the parser's shared counter under the parser's lock, and the task whose
 * decrement reaches zero hands the model to the callback on the UI thread.
 */
abstract class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
	ImageKey key;
	/**
	 * A raw map shared by every task of one parse; its entries are removed under the lock.
	 */
	HashMap imageUrls;
	HashMap<ImageKey, Bitmap> imageBitmaps;
	final Object lock;
	
	ImageDownloadTask(ImageKey key, HashMap imageUrls, HashMap<ImageKey, Bitmap> imageBitmaps, Object lock) {
		this.key = key;
		this.imageUrls = imageUrls;
		this.imageBitmaps = imageBitmaps;
		this.lock = lock;
	}

	/**
	 * Decrements the parser's counter of images to download and returns what remains; called
	 * under the lock.
	 */
	abstract int countDown();

	/**
	 * Passes the finished model to the callback; runs on the UI thread.
	 */
	abstract void onImagesDownloaded();
	
	private Boolean download() {
		// A missing key gives a null url; new URL then throws, and the catch below still lets the
		// task count down.
		String url = (String) imageUrls.get(key);
		Bitmap bitmap = null;
		try {			
			URL imageUrl = new URL(url);
			URLConnection con = imageUrl.openConnection();
			// 28000 ms gives 28 s for connecting and 28 s for reading.
			con.setConnectTimeout(28000);
			con.setReadTimeout(28000);
			con.connect();
			InputStream is = con.getInputStream();
			// 8192 is the buffer size in bytes that the decode reads through.
			BufferedInputStream bis = new BufferedInputStream(is,8192);
			// A failed decode, including OutOfMemoryError, leaves bitmap null.
			try{
				bitmap = BitmapFactory.decodeStream(bis);
			}catch(OutOfMemoryError e){
				//if out of memory, do nothing
			}catch(Exception e){
				//do nothing
			}
			bis.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// A failed download counts down too (without its image), so the callback still fires.
		// The decrement, removal and put share the parser's lock, so only the task whose
		// decrement reaches zero calls the callback.
		synchronized (lock) {					
			int remaining = countDown();
			imageUrls.remove(key);
			if(bitmap != null){
				imageBitmaps.put(key, bitmap);
			}
			// Only the task that takes the counter to 0 returns true.
			return remaining == 0;
		}
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		// Runs off the UI thread, so the network call does not block it.
		return download();
	}

	@Override
	protected void onPostExecute(Boolean last) {
		if (last) {
			onImagesDownloaded();
		}
	}
}
