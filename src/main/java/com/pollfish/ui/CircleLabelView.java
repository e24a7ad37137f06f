package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.pollfish.utils.DisplayUtils;

/**
 * A filled circle with a stroke and centered text.
 */
public final class CircleLabelView extends View {

	int activeColor;
    int pressedColor;
    int borderColor;    
    float radius;    
    boolean measured;
    float paddingLeft;
    float paddingTop;
    float paddingRight;
    float paddingBottom;
    float textHeight;
    boolean enabled;
    Rect textBounds;    
    float size;
    int strokeColor;
    float unusedOffset;
    int textSize;
    int textColor;
    String label;    
    Paint paint;
    float maxWidth;
    Context context;
    
    public CircleLabelView(Context context) {
        super (context);
        maxWidth = 0;
        radius = 0;
        size = 1f;
        textSize = 0;
        textColor = Color.parseColor("#FFFFFFFF"); 
        enabled = true;
        activeColor = Color.parseColor("#FFF94244"); //active red
        pressedColor = Color.parseColor("#ba2123"); //pressed red
        borderColor = Color.parseColor("#ba2123");
        strokeColor = Color.parseColor("#606261");
        measured = false;
        textBounds = new Rect();       
        unusedOffset = 0f;
        paddingBottom = 0f;        
        this.context = context;     
        textSize = (int) DisplayUtils.dpToPx(22, context); 
        this.setDrawingCacheEnabled(false);  
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);        
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(activeColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(true);
        // Full line height. Ascent is negative, so both parts are taken as absolute values.
        textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
    }
    
 // restore the active fill color
    private void resetColor() {
        paint.setColor(activeColor);
        this.invalidate();
    }
    
    
    /**
     * Update the fill color of this view depending on whether
     * the point is within the bounds of the circle
     * @param coordX x location to be checked
     * @param coordY y location to be checked
     */
    private void updateColorAt(float coordX, float coordY) {
        
        // The hit area is the square around the circle and its 3dp margin, from the padding corner.
        RectF rect = 
                new RectF( paddingLeft,                           
                        paddingTop, 
                        paddingLeft + size,  
                        paddingTop + size );
           
        if (rect.contains(coordX, coordY)) {
            paint.setColor(pressedColor);
            this.invalidate();
        }
        else {
            resetColor();
        }        
    }  
    
    /**
     * Sets a MaxWidth for the view
     * @param width float representing the maximum width of the view
     */
    public void setMaxWidth(float width) {
        // Clearing measured makes the next draw recompute the radius and request a new layout.
        maxWidth = width;
        measured = false;
        this.invalidate();
    }
    
    /**
     * Sets the active color 
     * @param color the active color
     */
    public void setActiveColor(int color) {
        activeColor = color;
        resetColor();
    } 
    
    /**
     * Sets the text of this view
     * @param text text to be drawn
     */
    public void setText(String text) {
        // onDraw calls label.length(), so a label must be set before the view is first drawn.
        label = text;
        measured = false;
        this.invalidate();
    }
    /**
     * Sets the press color
     * @param color the press color
     */
    public void setPressedColor(int color) {
        pressedColor = color; 
    }
    
    /**
     * Sets the color used while a touch is inside the circle
     * @param color the border color
     */
    public void setBorderColor(int color) {
        borderColor = color; 
        pressedColor = color;
    }   
    
    /**
     * Sets the text color
     * @param color the text color
     */
    public void setTextColor(int color) {
        textColor = color;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {        
        
        // get measurements
        if (!measured) {
            paint.getTextBounds(label, 0, label.length(), textBounds);
            // Candidate radius: text width plus 10dp, at least 25dp. Example at 3x density: 60px
            // text gives 90, and minWidth is 75.
            int candidateRadius = (int) (textBounds.width() + DisplayUtils.dpToPx(10 , context));
            int minWidth = (int) DisplayUtils.dpToPx(25, context);          
            // With a usable maxWidth, the radius is maxWidth when the text fits and falls back to
            // minWidth when it does not. A maxWidth between 0 and minWidth, or a negative one,
            // leaves the text-based value unchanged.
            if (maxWidth > 0 && maxWidth >= minWidth) {
                if (candidateRadius > maxWidth) {
                    candidateRadius = minWidth;
                }
                else {
                    candidateRadius = (int) maxWidth;
                }
            }
            else if (maxWidth == 0) {
                if (minWidth > candidateRadius) {
                    candidateRadius = minWidth;               
                }
            }        
            
            // The computed width is used directly as the radius, so the circle is twice as wide.
            radius = candidateRadius;
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();            
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();
            measured = true;
            // Side of the square view: diameter plus a 3dp margin each side, so the 2dp stroke
            // centered on the edge fits. Example: radius 90 and 3dp = 9 gives 198.
            size = radius * 2 + DisplayUtils.dpToPx(3, context) * 2;
            requestLayout();
        }
        
        
        // draw circle background        
               
        paint.setStyle(Paint.Style.FILL);

        // The fill uses the color the paint holds on entry. That is pressedColor after a touch
        // inside the hit area, otherwise activeColor as restored at the end of each draw.
        canvas.drawCircle(radius + paddingLeft  + 
                                DisplayUtils.dpToPx(3, context), 
                          radius + paddingTop + 
                                DisplayUtils.dpToPx(3, context), 
                          radius, 
                          paint);  
        paint.setColor(textColor);
        paint.getTextBounds(label, 0, label.length(), textBounds);
        // The text is centered horizontally, and the baseline sits a quarter line height below the
        // circle center.
        canvas.drawText(label, paddingLeft + 
                                DisplayUtils.dpToPx(3, context) +
                                radius - textBounds.width() / 2,
                        paddingTop + DisplayUtils.dpToPx(3, context) + 
                                radius + textHeight / 4, 
                        paint);
        // draw circle  stroke      
       
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(2, context));
        paint.setColor(strokeColor);
        canvas.drawCircle(paddingLeft + radius + 
                                    DisplayUtils.dpToPx(3, context), 
                          paddingTop + DisplayUtils.dpToPx(3, context) + 
                                    radius, 
                          radius, 
                          paint);
        
        // Leaves activeColor as the fill color for the next draw.
        paint.setColor(activeColor);
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. Before the first draw size is 1, so the view measures 1x1
        // until onDraw requests a layout.
        setMeasuredDimension((int) size, (int) size);       
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        int action = event.getAction();        
        // The mask strips the pointer index bits, so secondary pointer actions match their cases.
        int actionCode = action & MotionEvent.ACTION_MASK;  
        
        float x = event.getX();
        float y = event.getY();
        
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:                 
                updateColorAt(x, y);                
                break;
            case MotionEvent.ACTION_POINTER_DOWN:                
                updateColorAt(x, y);                 
                break;
            case MotionEvent.ACTION_POINTER_UP:  
                resetColor();
                break;                
            case MotionEvent.ACTION_UP:                 
                resetColor();              
                break;
            case MotionEvent.ACTION_CANCEL:                 
                resetColor();              
                break;   
            case MotionEvent.ACTION_MOVE:
                updateColorAt(x, y);
                break;
            default:
                break;
        }
        this.invalidate();
        // super handles the click, since the view is clickable.
        return super.onTouchEvent(event);
    }
}
