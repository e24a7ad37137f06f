/*
 * Shows a 22dp icon while unchecked and a white X while checked, both centered at (viewHeight / 2,
 * viewHeight / 2). Only setChecked changes the checked state; touch input changes only the
 * background, which is pressedBackground during a press and activeColor or inactiveColor after
 * release. The first draw captures the height and padding, and may shrink the text size, before
 * requesting a layout.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.pollfish.resources.images.Drawables;
import com.pollfish.utils.DisplayUtils;

/**
 * A toggle that shows an icon, or an X when it is checked.
 */
public final class ToggleCheckView extends View {
    
    float 
        segment,
        paddingLeft,
        paddingTop,
        paddingRight,
        paddingBottom,
        textHeight,     
        viewHeight;
    
    /**
     * Changed only by setChecked; touch handling reads it to pick the release background.
     */
    boolean 
        checked;
    
    /**
     * strokeWidth is in dp and converted for the paint; textSize is in pixels.
     */
    int 
        whiteColor,        
        activeColor,
        inactiveColor,
        altColor,
        pressedBackground,
        textColor,
        strokeWidth,
        textSize;
    
    boolean measured;
    
    Paint paint;
    
    Context context;
    
    Bitmap icon;
    
    
    float offsetX;
    Rect textBounds;
    
    public ToggleCheckView(Context context) { 
        super(context);
        segment = 0;
        textHeight = 0;
        checked = false;
        whiteColor = Color.parseColor("#FFFFFFFF");
        strokeWidth = 3;        
        viewHeight = 0;        
        activeColor = Color.parseColor("#FF64BCBD"); //green
        inactiveColor = Color.parseColor("#FF232323"); //gray   
        pressedBackground = Color.parseColor("#FF64BCBD"); //green
        altColor = Color.parseColor("#FF232323");      
        textColor = Color.parseColor("#FFFFFFFF");
        textSize = 0;
        measured = false;    
        offsetX = 0;
        paddingBottom = 0;  
        icon = null;
        
        this.context = context;
        this.setDrawingCacheEnabled(false);
        textSize = (int) DisplayUtils.dpToPx(18, context);
        // Scaled once at construction to a 22dp square.
        this.icon = DisplayUtils.scaleBitmap(
                Drawables.getToggleIcon(context), (int) DisplayUtils.dpToPx(22,context), 
                (int) DisplayUtils.dpToPx(22,context));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(whiteColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth((int) DisplayUtils.dpToPx(strokeWidth, context));
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The unchecked, unpressed look; setChecked does not change it.
        this.setBackgroundColor(inactiveColor);
        this.setClickable(true);        
        textBounds = new Rect();        
        paint.getTextBounds("i", 0, 1, textBounds);
        // Taken for the 18dp size before any shrink in onDraw, and not updated afterwards.
        textHeight = Math.abs(paint.ascent()) 
                + Math.abs(paint.descent());      
    }
    
    private void showPressedBackground() {
        this.setBackgroundColor(pressedBackground);
        this.invalidate();
    }
        
    /**
     * Sets a new active color for this view
     * @param color active color
     */
    public void setActiveColor(int color) {
        // The background changes to this color only at the next UP or CANCEL while checked.
        activeColor = color; 
        this.invalidate();
    }
    
    /**
     * Sets an activeColor in hexadecimal representation
     * @param color the hexadecimal color representation for the 
     *              new color of this view 
     */
    public void setActiveColorHex(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        activeColor = Color.parseColor(color); 
        this.invalidate();
    } 
    
    /**
     * Sets the checked state of this view
     * @param isChecked <code>True</code> to make this view checked or
     *                  <code>False</code> otherwise  
     */
    public void setChecked(boolean isChecked) {
        // Only the drawing updates now; the background follows at the next UP or CANCEL.
        checked = isChecked;              
        this.invalidate(); 
    }
        
    /**
     * Returns checked state of this view
     * @return <code>True</code> if this view is checked or
     *         <code>False</code> otherwise
     */
    public boolean isChecked() {
        return checked;
    }
    
    /**
     * Sets the color of this view when it's pressed
     * @param color the color of this view when it's pressed
     */
    public void setPressedBackgroundColor(int color) {        
        // Shows at the next press or inside MOVE.
        pressedBackground = color;
        this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {        
        
        if (!measured) {    
            viewHeight = getHeight();
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();            
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();                    
            measured = true;                    
            paint.getTextBounds("i", 0, 1, textBounds);
            // If half the height is less than the larger of the text height and the width of "i",
            // plus 16dp, the text size drops to two thirds using integer division, e.g. 37 becomes
            // 24.
            if (viewHeight / 2 < 
                    Math.max(textHeight, textBounds.width()) + 
                    (int) DisplayUtils.dpToPx(8,context) * 2  ) {
                paint.setTextSize(textSize * 2 / 3);
            }                     
            requestLayout();                    
        }
        
        segment = viewHeight / 6;               
        if (checked) {             
            // drawLine ignores the paint style, so the FILL paint still draws lines with the 3dp
            // stroke width set in the constructor.
            canvas.drawLine(viewHeight / 2 - 
                    (int) DisplayUtils.dpToPx(8, context), 
                    viewHeight / 2 - 
                    (int) DisplayUtils.dpToPx(8, context),                     
                    viewHeight / 2 + 
                    (int) DisplayUtils.dpToPx(8, context), 
                    viewHeight / 2 + 
                    (int) DisplayUtils.dpToPx(8, context), 
                    paint);            
            canvas.drawLine(viewHeight / 2 + 
                    (int) DisplayUtils.dpToPx(8, context), 
                    viewHeight / 2 - 
                    (int) DisplayUtils.dpToPx(8, context), 
                    viewHeight / 2 - 
                    (int) DisplayUtils.dpToPx(8, context), 
                    viewHeight / 2 + 
                    (int) DisplayUtils.dpToPx(8, context), 
                    paint);
        }
        else {                   
            // icon.getWidth() / 2 is integer division, so an odd size moves the icon half a pixel
            // toward the top left.
            canvas.drawBitmap(icon, viewHeight / 2 - icon.getWidth() / 2, 
                    viewHeight / 2 - icon.getHeight() / 2,
                            paint);
        }           
         
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {       
           
        int action = event.getAction();        
        int actionCode = action & MotionEvent.ACTION_MASK;  
        
        float x = event.getX();
        float y = event.getY();
        
        switch (actionCode) {
            // The background goes back to inactiveColor on a MOVE outside the view while
            // unchecked, and on UP and CANCEL to activeColor or inactiveColor by the checked state.
            case MotionEvent.ACTION_DOWN:                 
                showPressedBackground();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:                
                showPressedBackground();
                break;                
            case MotionEvent.ACTION_MOVE:               
                if (!checked) {
                    // The view's local bounds; x and y from the event are in the same coordinates.
                    RectF rect = 
                        new RectF( 0,                           
                                0, 
                                getWidth(),  
                                getHeight() );                
                    if ( rect.contains(x, y) ) {
                        showPressedBackground();
                    }
                    else {
                        this.setBackgroundColor(inactiveColor);
                        this.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The redraw comes from the invalidate after the switch.
                this.setBackgroundColor(checked ? activeColor : inactiveColor);
                break;
            default:
                break;
        }
        invalidate();
        // For this clickable view the base class handles the click on release and reports the
        // event as consumed.
        return super.onTouchEvent(event);
    }
}
