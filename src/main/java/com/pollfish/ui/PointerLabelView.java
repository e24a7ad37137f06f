/*
 * Shows the label text that LabelProvider gives at construction, on a translucent dark box with a
 * downward arrow under it. The first draws measure the text width and request a layout, and
 * onMeasure then sizes the view from the padding, that width and the text height. The box is the
 * text plus 16dp across and 10dp down, and the arrow uses 6dp of the extra 10dp that onMeasure
 * adds below it.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.pollfish.resources.labels.LabelProvider;
import com.pollfish.utils.DisplayUtils;

/**
 * A text label drawn on a dark box with a small arrow below it.
 */
public final class PointerLabelView extends View {

	// bounds of painted view
    int measuredWidth;
    int measuredHeight;
    float textHeight;
    float paddingLeft;  
    float paddingTop;
    float paddingRight;
    float paddingBottom;     
    boolean measured;
    int textSize;
    /**
     * Starts at 10 so that a measure before the first draw has a nonzero width.
     */
    int textWidth;
    int whiteColor;
    int shadowColor;
    Rect textBounds;    
    Paint paint;
    Context context;
    Path arrowPath;
    String label;
    
    int spacing;
    
    public PointerLabelView(Context context) {
        super (context);
        arrowPath = new Path();
        measured = false;
        paddingBottom = 0f;        
        textSize = 0;
        whiteColor = Color.parseColor("#FFFFFFFF");
        shadowColor = Color.parseColor("#88000000");
        textBounds = new Rect();
        measuredHeight = 0;
        textWidth = 10;
        spacing = 10;
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);           
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        textSize =  (int) DisplayUtils.dpToPx(10, context);
        paint.setTextSize(textSize);        
        setBackgroundColor(Color.TRANSPARENT);
        label = LabelProvider.getInstance().getLabelText();
        // Ascent is negative, so this adds the magnitudes of ascent and descent.
        textHeight = -paint.ascent() + paint.descent();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {   
    	         
        if (!measured) {
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();
            paint.getTextBounds(label, 0, label.length(), textBounds); 
            textWidth = textBounds.width();             
            // A zero width, as for an empty label, leaves measured false, so each draw measures
            // again and requests another layout.
            if (textWidth != 0)
                measured = true;
            
            // Makes onMeasure run again with the new text width.
            requestLayout();
        }
                 
        paint.setColor(shadowColor);      
        arrowPath.reset();
        // The arrow is a 12dp wide triangle pointing down and 6dp deep, hanging from the box
        // bottom. Its x center is the middle of the box.
        arrowPath.moveTo( paddingLeft + ( textWidth + DisplayUtils.dpToPx(16,this.context) ) / 2 - 
                (int) DisplayUtils.dpToPx(6, this.context), 
                paddingTop + textHeight + 
                        DisplayUtils.dpToPx(10, this.context) );
        
        arrowPath.lineTo( paddingLeft + ( textWidth + DisplayUtils.dpToPx(16,this.context) ) / 2 + 
                (int) DisplayUtils.dpToPx(6, this.context), 
                paddingTop + textHeight + DisplayUtils.dpToPx(10, this.context) );
        
        arrowPath.lineTo( paddingLeft + ( textWidth + DisplayUtils.dpToPx(16,this.context) ) / 2, 
                paddingTop + textHeight + DisplayUtils.dpToPx(10, this.context) + 
                (int) DisplayUtils.dpToPx(6, this.context));
        
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
        
        paint.setColor(shadowColor);        
        // The box bottom is the arrow's top edge, so the two shapes meet without overlapping.
        canvas.drawRect( paddingLeft, 
                paddingTop, 
                paddingLeft + textWidth + DisplayUtils.dpToPx(16,this.context), 
                paddingTop + textHeight + DisplayUtils.dpToPx(10, this.context), paint);        
        
		paint.setColor(Color.WHITE);
		// The text starts 8dp in, half the 16dp horizontal margin; its baseline is 5dp plus three
		// quarters of the text height below the top padding, e.g. 18px + 5dp for a height of 24.
		canvas.drawText(label, paddingLeft + DisplayUtils.dpToPx(8,context), paddingTop + DisplayUtils.dpToPx(5, context) + 3 * textHeight / 4, paint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {              
        // Example at density 2 with text width 80 and no padding: 80 + 32 = 112px.
        measuredWidth = (int) (paddingLeft + textWidth + DisplayUtils.dpToPx(16,context));
        // Example at density 2 with text height 24 and no padding: 24 + 20 + 20 = 64px.
        measuredHeight = (int) (paddingTop + paddingBottom + textHeight + 
                DisplayUtils.dpToPx(10, context) + DisplayUtils.dpToPx(10, context));
        // The parent's measure specs are not consulted.
        setMeasuredDimension(measuredWidth , measuredHeight);
    }    
}
