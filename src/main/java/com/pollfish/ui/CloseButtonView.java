/*
 * Draws a white X of two 16dp diagonals centered at (viewHeight / 2, viewHeight / 2), so the X
 * sits in the square whose side is the view height. The background color is the only pressed
 * feedback: it turns darker on a down event and goes back when the gesture ends.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pollfish.utils.DisplayUtils;

/**
 * A button that draws an X and darkens its background while pressed.
 */
public final class CloseButtonView extends View {
    
    float paddingLeft;
    float paddingTop;
    float paddingRight;
    float paddingBottom;     
    Paint paint;
    /**
     * Captured once at the first draw; measured is not cleared again, so later height changes do
     * not move the X.
     */
    float viewHeight;
    Context context;
    int normalBackground;
    int accentColor;
    int pressedBackground;
    int lineColor;
    /**
     * In dp; converted to pixels for the paint stroke width.
     */
    int strokeWidth;
    boolean measured;
    float iconOffset;
    
    public CloseButtonView(Context context) {
        super (context);
        viewHeight = 0;
        iconOffset = 0;
        normalBackground = Color.parseColor("#FF232323"); //gray
        accentColor = Color.parseColor("#FF232323"); //gray
        pressedBackground = Color.parseColor("#000000"); 
        lineColor = Color.parseColor("#FFFFFFFF"); 
        strokeWidth = 3;
        measured = false;        
        paddingBottom = 0;        
        this.context = context;
        this.setDrawingCacheEnabled(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((int) DisplayUtils.dpToPx(strokeWidth, context));
        this.setBackgroundColor(normalBackground);
        this.setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {               
        
        if (!measured) {            
            viewHeight = (float) getHeight();
            paddingLeft = (float) getPaddingLeft();
            paddingTop = (float) getPaddingTop();            
            paddingRight = (float) getPaddingRight();
            paddingBottom = (float) getPaddingBottom();                    
            measured = true;                  
            requestLayout();                              
        }            
        
        paint.setColor(lineColor);        
        // From (h/2 - 8dp, h/2 - 8dp) to (h/2 + 8dp, h/2 + 8dp), e.g. a 100px height at density 2
        // gives (34, 34) to (66, 66).
        canvas.drawLine(viewHeight / 2 - 
                (int) DisplayUtils.dpToPx(8, context), 
                viewHeight / 2 - (int) DisplayUtils.dpToPx(8, context), 
                viewHeight / 2 + 
                (int) DisplayUtils.dpToPx(8, context), 
                viewHeight / 2 + 
                (int) DisplayUtils.dpToPx(8, context), paint);
        
        // The other diagonal, from top right to bottom left, over the same square.
        canvas.drawLine(viewHeight / 2 + 
                (int) DisplayUtils.dpToPx(8, context), 
                viewHeight / 2 - 
                (int) DisplayUtils.dpToPx(8, context), 
                viewHeight / 2 - 
                (int) DisplayUtils.dpToPx(8, context), 
                viewHeight / 2 + 
                (int) DisplayUtils.dpToPx(8, context), paint);          
        
    }
   
    @Override
    public boolean onTouchEvent(MotionEvent event) {       
        // Lets the base class run its click handling; its result is ignored.
        super.onTouchEvent(event);      
        int action = event.getAction();       
        // The action is not masked. Only a plain ACTION_DOWN darkens, and every other action
        // except MOVE restores the normal background.
        if (action == MotionEvent.ACTION_DOWN) { 
            this.setBackgroundColor(pressedBackground);
        }
        else if (action != MotionEvent.ACTION_MOVE) {  
            this.setBackgroundColor(normalBackground);
        }    
        invalidate();
        // Always true, so the view keeps getting the whole gesture, including the UP that restores
        // the background.
        return true;                
    }    
}
