/*
 * Draws a dashed line across the full view width at y equal to the view height, with a 2dp stroke
 * and 2dp dashes separated by 2dp gaps. The width and height are read once at the first draw.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.pollfish.utils.DisplayUtils;

/**
 * Draws a white dashed horizontal line along the bottom edge of the view.
 */
public final class DividerView extends View {        
    
    float endX;
    float lineY;
    Paint paint;
    Context context;   
    boolean measured;
    
    public DividerView(Context context) {
        super(context);
        measured = false;
        endX = 1; 
        lineY = 1;
        this.context = context;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFFFFFFF"));        
        paint.setStyle(Paint.Style.STROKE); 
        paint.setStrokeWidth((int) DisplayUtils.dpToPx(2,context));
        paint.setPathEffect(new DashPathEffect(new float[] 
                {DisplayUtils.dpToPx(2, context), DisplayUtils.dpToPx(2, context)}, 0));
        this.setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {  
        
        // Later size changes keep the first values, since measured is never cleared.
        if (!measured) {
            endX = getWidth();
            lineY = getHeight();
            measured = true;
        }
        // The stroke is centered on the bottom edge, so only its upper half falls inside the view.
        canvas.drawLine(0, lineY,  
                endX,
                lineY, paint);
    }    
}
