/*
 * A full-width, 43 dp strip pinned 72 dp above its parent's bottom, stacking two centred
 * OverlayViews: a dim layer that fades in at construction and a pulse layer hidden until
 * startPulse. startPulse acts only while the strip is shown and the pulse is hidden, so hide,
 * which also hides the pulse and clears its animation, is what allows a new pulse. A touch-down
 * hides the strip and scrolls the ScrollView from setScrollView to its bottom, so that must be set
 * before any touch.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.pollfish.utils.DisplayUtils;

public final class BackgroundView extends RelativeLayout {
	OverlayView dimView;
	OverlayView pulseView;
	int pulseColor = Color.parseColor("#7ADEC6");
	private ScrollView scrollView;
	
	public final void show() {
		setVisibility(View.VISIBLE);
	}
	
	 public BackgroundView(Context context) {
        super(context);
        
    	// LayoutParams here resolves to RelativeLayout.LayoutParams, which is why the two casts
    	// below succeed.
    	this.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(43.0f, context)));
    	((RelativeLayout.LayoutParams) this.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	((RelativeLayout.LayoutParams) this.getLayoutParams()).setMargins(0, 0, 0, (int) DisplayUtils.dpToPx(72.0f, context));
        
        
        dimView = new OverlayView(context);
        pulseView = new OverlayView(context);
        
        dimView.color = Color.parseColor("#99000000");
        pulseView.color = pulseColor;
        
        addView(dimView);
        dimView.setVisibility(INVISIBLE);
        // Fades the dim overlay in from 0 to full alpha over 900 ms.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(900);
        dimView.startAnimation(aa);
        dimView.setVisibility(VISIBLE);
        
        pulseView.setVisibility(INVISIBLE);
        addView(pulseView);
        
        
        // Relies on dimView's params, read after addView, being RelativeLayout.LayoutParams;
        // CENTER_IN_PARENT then centres each overlay in the strip.
        RelativeLayout.LayoutParams rl3 = (LayoutParams) dimView.getLayoutParams();
        rl3.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        dimView.setLayoutParams(rl3);
        
        RelativeLayout.LayoutParams rl4 = (LayoutParams) pulseView.getLayoutParams();
        rl4.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        pulseView.setLayoutParams(rl4);
	}


	public final void setPulseColor(int pulseColor) {
		this.pulseColor = pulseColor;
		pulseView.color = pulseColor;
		this.invalidate();
	}

	public final void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
    public final void hide() {
    	setVisibility(View.INVISIBLE);
    	pulseView.setVisibility(View.INVISIBLE);
    	pulseView.clearAnimation();
    }
    
    public final void startPulse() {
    	if(getVisibility() != View.VISIBLE) return;
    	if(pulseView.getVisibility() == View.VISIBLE) return;
    	
    	pulseView.setVisibility(View.VISIBLE);
  	    AlphaAnimation aa = new AlphaAnimation(0.0f, 0.8f);
        aa.setDuration(1000);
        aa.setInterpolator(new LinearInterpolator());
        // Each pass lasts 1000 ms and REVERSE flips direction, so alpha rises to 0.8 and falls
        // back for 201 passes, about 201 s, unless hide clears it first.
        aa.setRepeatCount(200);
        aa.setRepeatMode(AlphaAnimation.REVERSE);
        pulseView.startAnimation(aa);
    }

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			return true;
		}
		
		return super.onTouchEvent(event);
	}
}
