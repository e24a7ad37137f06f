package com.pollfish.e;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pollfish.survey.ag;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Downloads the image for key a from b and stores it in the survey's bitmap map. Each success
 * decrements the shared counter c.c_3, and the listener is called once that counter reaches zero.
 */
public final class f extends AsyncTask<Void, Void, Void> {
	com.pollfish.constants.c a;
	HashMap b;
	ag c_3;
	com.pollfish.c.d d;
	final c e;
	
	public f(c parser, com.pollfish.constants.c key,
			HashMap imageUrls, ag survey, com.pollfish.c.d listener) {
		this.e = parser;
		this.a = key;
		this.b = imageUrls;
		this.c_3 = survey;
		this.d = listener;
	}
	
	private Void a() {
		String url = (String) b.get(a);
		String log = "download_Image with key: " +a + " and image Url: "+url;
		try {			
			URL ulrn = new URL(url);
			URLConnection con = ulrn.openConnection();
			// 28000 ms gives 28 s for connecting and 28 s for reading.
			con.setConnectTimeout(28000);
			con.setReadTimeout(28000);
			con.connect();
			InputStream is = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is,8192);
			Bitmap bitmap = null;
			// A failed decode, including OutOfMemoryError, leaves bitmap null. The key then stays
			// in b and the counter is not decremented.
			try{
				bitmap = BitmapFactory.decodeStream(bis);
			}catch(OutOfMemoryError e){
				//if out of memory, do nothing
			}catch(Exception e){
				//do nothing
			}
			bis.close();
			is.close();
			if(bitmap != null){
				String logSuccess = "Image downloaded sucessfully - removing url: "+url+" and key: "+a;
				// The decrement, removal and put share the lock c.d, so only the task whose
				// decrement reaches zero calls the listener.
				synchronized (c.d) {					
					c.c_3 = c.c_3 - 1;
					String logRemove = "remove image with key: "+a;
					String logRemaining = "imagesToDownload: "+c.c_3;
					String logSize = "imageUrls.size():"+b.size();
					b.remove(a);
					// With a null survey the counter still drops, but the listener is never
					// called.
					if(c_3 != null){
						c_3.n().put(a, bitmap);
						String logBitmaps = "survey.getImageBitmaps().size(): " + c_3.n().size();
						
						if (c.c_3 == 0) {
							if (d != null){
								d.a(c_3);
							}
						}
					}
				}
				
			}
		} catch (IOException e) {
			String logError = "Error getting the image from server: "+url;
			e.printStackTrace();
		}
		catch(Exception e){
			String logError = "Error getting the image from server: "+url;
			e.printStackTrace();
		}
		return null;
	}


	@Override
	protected Void doInBackground(Void... params) {
		return a();
	}


}
