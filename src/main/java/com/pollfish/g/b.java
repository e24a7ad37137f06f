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
 * Static a, d and c_3 are shared by all instances: the last activity, the last width and the host
 * view.
 */
public final class b implements Runnable {
	private static int d = 0;
	
	static Activity a = null;
	
	private final Activity f;
	private final Position g;
	private int h; 
	private boolean i; 
	com.pollfish.interfaces.RenderCallback b;
	private Survey e_2;
	private static View c_3;
	
	public b(Activity activity, Position position, int offset, boolean animate, com.pollfish.interfaces.RenderCallback listener) {
		this.f = activity;
		this.g = position;
		this.h = offset;
		this.i = animate;
		this.b = listener;
		
		// A new activity resets the stored width to 0, so the next run always re-reads the host
		// view.
		if (a != null && !a.equals(activity)) {
			d = 0;
			PollFish.show();
		}
		
		a = activity;
		
		final ViewGroup checkLayout =  (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup layout=  (ViewGroup) checkLayout.getChildAt(0);
		// run() executes later on the UI thread through this view's message queue.
		layout.post(this);
		
	}
	
	
	private Survey a(View hostView2) {
		return new a(f, hostView2, g, h).a();
	}
	
	
	@Override
	public final void run() {
		try{
			// c_3 is null until a host view is first read; getParent() then throws and is ignored
			// here.
			c.a((ViewGroup) c_3.getParent());
		}catch(Exception e){
			String log = "exception: " + e;
		}
		
		try{
			c.b((ViewGroup)c_3.getParent());
		}catch(Exception e){
			String log = "exception: " + e;
		}

		Point dsize = null;
		try{
			dsize = c.d(f);


			// Below xlarge, portrait (x < y) gets d(true) and c.a(...), while landscape gets only
			// d(false). Xlarge always takes the portrait path.
			int firstCondition = (f.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK); 
			if (firstCondition != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if(dsize != null){

					// The view is re-read only when the width changed; d is updated after this
					// comparison.
					if(d != dsize.x){
						final ViewGroup checkLayout =  (ViewGroup) f.getWindow().getDecorView();
						c_3 =  (ViewGroup) checkLayout.getChildAt(0);
					}
					d = dsize.x;
					String log = "widthView: " + d;
					if (dsize.x < dsize.y) {
						if(c_3 != null){
							this.e_2 = this.a(c_3);
							if (this.e_2 != null) {
								this.e_2.setRenderCallback(this.b);
								this.e_2.setCanShowSurvey(true);
								c.a(f, this.e_2, this.i);
							}
						}
					} else {
						if(c_3 != null){
							this.e_2 = this.a(c_3);
							if (this.e_2 != null) {
								this.e_2.setRenderCallback(this.b);
								this.e_2.setCanShowSurvey(false);
							}
						}
					}
				
			}}
			else{
				
				final ViewGroup checkLayout =  (ViewGroup) f.getWindow().getDecorView();
				c_3 =  (ViewGroup) checkLayout.getChildAt(0);
				// A null dsize throws here, and the catch below then does nothing.
				d = dsize.x;
				try{
					c.b((ViewGroup)c_3.getParent());
				}catch(Exception b2E){
					//not handling this exception
				}
				
				String log = "widthView: " + d;
				if(c_3 != null){
					this.e_2 = this.a(c_3);
					if (this.e_2 != null) {
						this.e_2.setRenderCallback(this.b);
						this.e_2.setCanShowSurvey(true);
						c.a(f, this.e_2, this.i);
					}
				}
			}
		}catch(Exception e){
			// fall back to the last known host view
			if(dsize != null){
				// Same portrait/landscape split as above, but c_3 is not refreshed.
				if (dsize.x < dsize.y) {
					if(c_3 != null){
						this.e_2 = this.a(c_3);
						if (this.e_2 != null) {
							this.e_2.setRenderCallback(this.b);
							this.e_2.setCanShowSurvey(true);
							c.a(f, this.e_2, this.i);
						}
					}
				} else {
					if(c_3 != null){
						this.e_2 = this.a(c_3);
						if (this.e_2 != null) {
							this.e_2.setRenderCallback(this.b);
							this.e_2.setCanShowSurvey(false);
						}
					}
				}

			}
		}
	}


	

}
