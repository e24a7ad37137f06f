package com.pollfish.g;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.overlay.Survey;
import com.pollfish.main.PollFish;

/**
 * The static lastActivity, lastWidth and hostView are shared by all instances: the last activity,
 * the last width and the host view.
 */
public final class OverlayInitializer implements Runnable {
	/**
	 * Width in pixels from the last run; it decides whether run() reads hostView again.
	 */
	private static int lastWidth = 0;
	
	static Activity lastActivity = null;
	
	private final Activity activity;
	private final Position position;
	private int offset; 
	private boolean animate; 
	com.pollfish.interfaces.RenderCallback renderCallback;
	private Survey overlay;
	/**
	 * Static, so the host view read for one activity stays until a later run reads it again.
	 */
	private static View hostView;
	
	public OverlayInitializer(Activity activity, Position position, int offset, boolean animate, com.pollfish.interfaces.RenderCallback listener) {
		this.activity = activity;
		this.position = position;
		this.offset = offset;
		this.animate = animate;
		this.renderCallback = listener;
		
		// A new activity resets the stored width to 0, so the next run always re-reads the host
		// view.
		if (lastActivity != null && !lastActivity.equals(activity)) {
			lastWidth = 0;
			// Shows the previous overlay's indicator again, if one exists; show() never builds an
			// overlay.
			PollFish.show();
		}
		
		lastActivity = activity;
		
		final ViewGroup decorView =  (ViewGroup) activity.getWindow().getDecorView();
		View layout=  decorView.getChildAt(0);
		// run() executes later on the UI thread through this view's message queue.
		layout.post(this);
		
	}
	
	
	private Survey buildOverlay(View view) {
		return new OverlayBuilder(activity, view, position, offset).build();
	}
	
	
	@Override
	public final void run() {
		try{
			// hostView is null until a host view is first read; getParent() then throws and is
			// ignored here.
			OverlayAttacher.stopOverlays((ViewGroup) hostView.getParent());
		}catch(Exception e){
		}
		
		try{
			// This runs after stopOverlays, so old overlays are already barred from showing when
			// they leave the parent.
			OverlayAttacher.removeOverlays((ViewGroup)hostView.getParent());
		}catch(Exception e){
		}

		// dsize stays null if the size cannot be read, and the fallback in the catch then does
		// nothing.
		Point dsize = null;
		try{
			dsize = OverlayAttacher.getDisplaySize(activity);


			// Below xlarge, portrait (x < y) gets setCanShowSurvey(true) and attach(...), while
			// landscape gets only setCanShowSurvey(false). Xlarge always takes the portrait path.
			int screenSize = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK); 
			if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if(dsize != null){

					// The view is re-read only when the width changed; lastWidth is updated after
					// this comparison.
					if(lastWidth != dsize.x){
						final ViewGroup decorView =  (ViewGroup) activity.getWindow().getDecorView();
						hostView =  decorView.getChildAt(0);
					}
					lastWidth = dsize.x;
					// Portrait means width under height, so a square display takes the landscape
					// path.
					if (dsize.x < dsize.y) {
						if(hostView != null){
							this.overlay = this.buildOverlay(hostView);
							if (this.overlay != null) {
								this.overlay.setRenderCallback(this.renderCallback);
								this.overlay.setCanShowSurvey(true);
								OverlayAttacher.attach(activity, this.overlay, this.animate);
							}
						}
					} else {
						if(hostView != null){
							// In landscape the overlay is built and wired but never attached to
							// the window.
							this.overlay = this.buildOverlay(hostView);
							if (this.overlay != null) {
								this.overlay.setRenderCallback(this.renderCallback);
								this.overlay.setCanShowSurvey(false);
							}
						}
					}
				
			}}
			else{
				
				final ViewGroup decorView =  (ViewGroup) activity.getWindow().getDecorView();
				// Xlarge screens read the host view again on every run, whatever the width.
				hostView =  decorView.getChildAt(0);
				// A null dsize throws here, and the catch below then does nothing.
				lastWidth = dsize.x;
				try{
					// A second removal, this time on the parent of the host view just read.
					OverlayAttacher.removeOverlays((ViewGroup)hostView.getParent());
				}catch(Exception e){
					//not handling this exception
				}
				
				if(hostView != null){
					this.overlay = this.buildOverlay(hostView);
					if (this.overlay != null) {
						this.overlay.setRenderCallback(this.renderCallback);
						this.overlay.setCanShowSurvey(true);
						OverlayAttacher.attach(activity, this.overlay, this.animate);
					}
				}
			}
		}catch(Exception e){
			// fall back to the last known host view
			if(dsize != null){
				// Same portrait/landscape split as above, but hostView is not refreshed.
				if (dsize.x < dsize.y) {
					if(hostView != null){
						this.overlay = this.buildOverlay(hostView);
						if (this.overlay != null) {
							this.overlay.setRenderCallback(this.renderCallback);
							this.overlay.setCanShowSurvey(true);
							OverlayAttacher.attach(activity, this.overlay, this.animate);
						}
					}
				} else {
					if(hostView != null){
						this.overlay = this.buildOverlay(hostView);
						if (this.overlay != null) {
							this.overlay.setRenderCallback(this.renderCallback);
							this.overlay.setCanShowSurvey(false);
						}
					}
				}

			}
		}
	}


	

}
