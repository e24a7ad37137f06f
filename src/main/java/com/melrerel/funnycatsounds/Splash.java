package com.melrerel.funnycatsounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class Splash extends Activity {
	Class ourClass;

	@Override
	public void onCreate(Bundle icicle) {
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);

		setContentView(R.layout.splashscreen);
		Thread timer = new Thread() {
			public void run() {
				try {
					// Holds the splash for one second; an interruption just skips ahead to the
					// launch.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					try {
						ourClass = Class
								.forName("com.melrerel.funnycatsounds.CatSoundsActivity");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					// If the class lookup failed, ourClass is null here. A splash that the user left
					// (back or home finished it in onPause) opens nothing.
					Intent i = new Intent(Splash.this, ourClass);
					i.putExtra("started", "yes");
					if (!isFinishing()) {
						startActivity(i);
					}

				}
			}
		};
		timer.start();
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Finishing on pause removes the splash from the back stack once the next activity covers
		// it.
		finish();
	}
}
