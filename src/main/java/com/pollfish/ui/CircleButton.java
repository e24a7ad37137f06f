/*
 * Draws a filled circle with a border ring and centered text, and keeps a checked state that touch
 * input toggles. onMeasure sizes a square box from the text bounds, and the first onDraw copies
 * the view padding that the drawing and the hit square use. The touch handler drives the pressed
 * flag through onPressAt and resetPressed, and flips checked on a release inside the hit square.
 * One shared Paint is switched between fill, stroke and text settings within each draw.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pollfish.utils.DisplayUtils;

/**
 * A round, checkable button with centered text.
 */
public final class CircleButton extends View {

	/**
	 * Written only by setCheckedColor; onDraw fills a checked circle with pressedColor, which
	 * setCheckedColor sets to the same value.
	 */
	int checkedColor;
    int pressedColor;
    int borderColor;    
    /**
     * Diameter source in pixels, set by onMeasure and read by onDraw and getBoxBounds.
     */
    private int boxSize;
    private int boxHeight;
    float minSize;
    /**
     * False until the first onDraw copies the padding; setText clears it so the next draw reads
     * the padding again and requests a layout.
     */
    boolean measured;
    float paddingLeft;
    float paddingTop;
    float paddingRight;
    float paddingBottom;
    float textHeight;
    /**
     * Set to true when an EXACTLY spec is smaller than the content size; no shown code sets it
     * back to false.
     */
    boolean overflow;
    Rect textBounds;    
    boolean checked;
    int checkColor;
    float scale;
    float extraSpace;
    float offset;
    int textSize;        
    int textColor;
    int idleColor;
    boolean enabled;
    int strokeWidth;
    /**
     * Pixels taken off the circle diameter and the measured size; resetInset is the only shown
     * writer besides the constructor.
     */
    int inset;
    Paint paint;
    Path path;
    String text;    
    /**
     * When true, onTouchEvent changes no state and returns false.
     */
    boolean touchDisabled;
    Context context;
    
    public CircleButton(Context context) {
        super (context);
        minSize = 0;
        offset = 0;
        textSize = 0;
        textColor = Color.parseColor("#FFFFFFFF");
        enabled = true;
        idleColor = Color.parseColor("#2e2e2e"); // dark gray
        checkedColor = Color.parseColor("#FFF94244"); //checked red
        pressedColor = Color.parseColor("#FFF94244"); //press red
        borderColor = Color.parseColor("#cbcac8"); // gray
        checkColor = Color.parseColor("#FFFFFFFF"); //foreground
        measured = false;
        textBounds = new Rect();   
        extraSpace = 0;
        this.context = context;        
        path = new Path();       
        scale = 0;
        overflow = false;
        checked = false;
        text = "";
        boxHeight = 0;
        boxSize = 0;
        pressed = false;
        strokeWidth = 1;
        inset = 0;
        touchDisabled = false;
        this.setDrawingCacheEnabled(false);
        textSize = (int) DisplayUtils.dpToPx(23, context); 
        strokeWidth = (int) DisplayUtils.dpToPx(2, context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);        
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    	paint.setColor(idleColor); 		    			    	
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setClickable(false);
		// Must follow setTextSize so the ascent and descent are those of the 23dp text; onDraw
		// uses a quarter of this height to place the text baseline.
		textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
        
    }
    
    /**
     * True from a press inside the hit square until resetPressed; onDraw uses pressedColor for the
     * fill while it is set.
     */
    boolean 
        pressed;
        
    /**
     * A press outside the square clears any earlier press, so a second finger landing outside also
     * removes the pressed look.
     */
    private void onPressAt(float x, float y) {        
       
        if (getBoxBounds().contains(x,y)) {            
        	paint.setColor(pressedColor); 	        	
            pressed = true;           
            invalidate();
        }              
        else { 
            resetPressed();
        }
    }
        
    private void resetPressed() {        
        paint.setColor(idleColor);        
        pressed = false;
        invalidate();
    }    
   
    /**
     * Square anchored at the padding corner with side boxSize + strokeWidth - 10dp, e.g. boxSize
     * 120, stroke 4 and 10dp = 20 give a side of 104. It is rebuilt on each call, so it follows
     * the latest measure.
     */
    private RectF getBoxBounds() {
        return new RectF(paddingLeft, paddingTop,  paddingLeft + 
                (boxSize + strokeWidth - (int) 
                        DisplayUtils.dpToPx(10,context)), 
                paddingTop + 
                (boxSize + strokeWidth - (int) 
                        DisplayUtils.dpToPx(10,context)));
    }       
    
    /**
     * Neither invalidates nor requests a layout, so the change shows only after the next measure
     * and draw.
     */
    public void resetInset() {
    	inset = 0;    	
    }
    
    public void setCheckedColor(int color) {
    	checkedColor = color;
    	pressedColor = color;
    }
    
    /**
     * Clearing measured makes the next draw call requestLayout, so onMeasure recomputes the size
     * for the new text.
     */
    public void setText(String text) {
        this.text = text;
        measured = false;
        this.invalidate();
    }
    
    public void setChecked(boolean check) {
    	checked = check;
    	invalidate();
    }
    
    /**
     * Used for the text while checked or pressed; no redraw is requested here.
     */
    public void setCheckColor(int color) {
        checkColor = color; 
    }    
    
    public void setTouchDisabled(boolean disabled) {
        touchDisabled = disabled;
    } 
    
    @Override
    protected void onDraw(Canvas canvas) {       
        
        if (!measured) {
            measured = true;
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();            
            requestLayout();            
        }        
        
        if (!checked && !pressed) {            
            paint.setColor(idleColor);
        }
        else {
        	paint.setColor(pressedColor);
        }
        paint.setStyle(Paint.Style.FILL);
        
        // All terms are ints, so each half is truncated before becoming a float, e.g. boxSize 101,
        // inset 0, stroke 4 give center x 52 and radius 50.
        canvas.drawCircle((boxSize - inset + strokeWidth) / 2, 
                paddingTop + strokeWidth + (boxSize - inset) / 2, 
                (boxSize - inset ) / 2,    paint);
        paint.setColor(checkColor);           
        // The ring reuses the fill's center and radius and draws over the fill edge; the style
        // must be set back to FILL before the text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        canvas.drawCircle((boxSize + strokeWidth - inset) / 2, 
                paddingTop + strokeWidth + (boxSize - inset) / 2, 
                (boxSize - inset ) / 2 , paint);
        
        paint.setColor(textColor);             
        if (!checked && !pressed) {            
            paint.setColor(textColor);            
        }
        else {
            paint.setColor(checkColor);
        }  
        paint.setStyle(Paint.Style.FILL);        
        paint.getTextBounds(text, 0, text.length(), textBounds);  
        
       
        // Half the measured text width is subtracted from the circle's center x, and the baseline
        // sits textHeight / 4 below the center, e.g. 10px for a text height of 40.
        canvas.drawText(text, (boxSize + strokeWidth - inset) / 2 - 
                            textBounds.width() / 2, 
                paddingTop + strokeWidth + (boxSize - inset) / 2 
                + textHeight / 4, 
                paint);                                
    }
    
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
           
        int defaultWidth = (int) DisplayUtils.dpToPx(100,context);
        int defaultHeight = (int) DisplayUtils.dpToPx(100,context);        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);                
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);                
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // size needed to fit the text, its padding and the stroke
        int contentSize = (int) 
                (textBounds.width() + DisplayUtils.dpToPx(8,context) * 2 + strokeWidth * 2)
                + (int) DisplayUtils.dpToPx(10,context);
        if (widthMode == MeasureSpec.EXACTLY) { 
            if (widthSize < contentSize) 
                overflow = true;
            // The given width is used even when it is smaller than the content.
            boxSize = widthSize; 
        } else if (widthMode == MeasureSpec.AT_MOST) {            
            // Capped so that the measured width, strokes included, stays within the maximum.
            boxSize = Math.min(contentSize, widthSize - strokeWidth * 2 + inset);            
        } else {  
            boxSize = defaultWidth;           
        }
        if (heightMode == MeasureSpec.EXACTLY) {             
            boxHeight = heightSize;
            if (heightSize < contentSize) 
                overflow = true;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // The content size is used without being capped by heightSize.
            boxHeight = contentSize;
        } else { 
            boxHeight = defaultHeight;         
        }          
        
        // Adds the two strokes on each axis and a fixed 100 pixels to the height; that 100 is not
        // scaled by density.
        setMeasuredDimension(boxSize + strokeWidth * 2 - inset, 
        		boxHeight + strokeWidth * 2 + 100 - inset); 
    }    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {   
        boolean handled = false;
		// Its return value is ignored; the result comes from the switch below.
		super.onTouchEvent(event); 
        int action = event.getAction();        
        int actionCode = action & MotionEvent.ACTION_MASK;        
        // getX and getY give the first pointer's position, so the POINTER_DOWN and POINTER_UP
        // branches test that pointer, not the one that changed.
        float x = event.getX();
        float y = event.getY();
        if (!touchDisabled) {
            switch (actionCode) {
	            case MotionEvent.ACTION_DOWN:                 
	                onPressAt(x, y);	                
	                break;
	            case MotionEvent.ACTION_POINTER_DOWN:                
	                onPressAt(x, y);	                
	                break;
	            case MotionEvent.ACTION_POINTER_UP:                  
	                if (getBoxBounds().contains(x, y)) {	                		               
            			if (checked) {
	                        checked = false;		                    
	                    }
	                    else {
	                    	checked = true;
	                    }
	                }	
	                resetPressed();		                
	                break;                
	            case MotionEvent.ACTION_UP:                 
	                if (getBoxBounds().contains(x, y)) {       	
	                	if (!checked) {
	                		checked = true;
	                		// newly checked: the pressed state is cleared and the event is reported as not handled
	                		resetPressed();
	                		return handled;
	                    }
	                    checked = false;
	                }	 
	                resetPressed();	                
	                break;            
	            case MotionEvent.ACTION_CANCEL:                 
	                resetPressed();	                
	                break;      
	            default:
	                break;
	        }
	          
	        invalidate();        
	        handled = true;
        }
        // False while touch is disabled, so on ACTION_DOWN the view does not get the rest of the
        // gesture.
        return handled;
    }
}
