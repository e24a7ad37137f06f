/*
 * Draws a title line and a row of equal bars for a step sequence, coloring the first
 * activeSegments bars as done and numbering each bar at its right end. onMeasure records the view
 * size and clears laidOut, and the next onDraw derives the padding and bar width from that size
 * before drawing. Three paints are prepared once in the constructor; currentPaint only points at
 * the active or inactive one for the bar being drawn.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;

import com.pollfish.utils.DisplayUtils;

/**
 * Monolithic Step Indicator View. Draws all elements on one base View
 */
public final class StepIndicatorView extends View {
    /**
     * Number of bars; with zero or less, only the title is drawn.
     */
    int segmentCount = 3;
    /**
     * Bars up to this count are active; a value above segmentCount makes every bar inactive.
     */
    int activeSegments = 1;

    int titleSize = 0;
    int indexSize = 0;

    int backgroundColor = Color.parseColor("#FFFFFFFF");
    int inactiveColor = Color.parseColor("#e1dfe0");
    int titleColor = Color.parseColor("#FF232323");
    int activeColor = Color.parseColor("#FF78dec8");
    String title;
    int unusedFlag = 0;
    boolean laidOut = false;


    Rect indexBounds = new Rect();

    float segmentWidth = 0, segmentBottom = 0, paddingBottom = 0;
    int viewWidth = 0, viewHeight = 0;
    Context context;
    Paint titlePaint, activePaint, inactivePaint, currentPaint;
    float segmentLeft, segmentTop, segmentRight, paddingLeft, paddingTop, paddingRight;
	/*
     * Constructors
	 */

    public StepIndicatorView(Context c) {

        super(c);

        context = c;
        title = "Place your title Here";
        this.setDrawingCacheEnabled(false);

        titleSize = (int) DisplayUtils.dpToPx(8, context);
        indexSize = (int) DisplayUtils.dpToPx(7, context);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(titleColor);
        titlePaint.setStyle(Style.FILL);
        titlePaint.setAntiAlias(true);

        // The text size set last, indexSize, is the one the index labels use, since they are drawn
        // with the bar paints.
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setTextSize(titleSize);
        activePaint.setColor(activeColor);
        activePaint.setStyle(Style.FILL);
        activePaint.setAntiAlias(true);
        activePaint.setTextSize(indexSize);

        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setTextSize(titleSize);
        inactivePaint.setColor(inactiveColor);
        inactivePaint.setStyle(Style.FILL);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setTextSize(indexSize);

        this.setBackgroundColor(backgroundColor);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Padding and segment width are fixed on the first draw after each measure; later count
        // changes do not recompute them.
        if(!laidOut) {

            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();

            // Each gap between segments takes 1dp, as in drawing; for example 300px, 3 segments at
            // 1x density: (300 - 2) / 3 ≈ 99.3.
            segmentWidth = (viewWidth - paddingLeft - paddingRight - (segmentCount - 1) * DisplayUtils.dpToPx(1, context)) / segmentCount;

            laidOut = true;
        }

        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleSize);
        // The title baseline sits 16dp under the top padding, above the bars that start at 20dp.
        canvas.drawText(title, paddingLeft, paddingTop + DisplayUtils.dpToPx(16, context), titlePaint);

        if(segmentCount > 0) {

            int i = 0;
            int j = 0;

            // i and j advance together, so both give the bar's position.
            for(; i < segmentCount; i++, j++) {

                // segments
                segmentLeft = paddingLeft + j * segmentWidth + j * DisplayUtils.dpToPx(1, context);
                segmentTop = paddingTop + DisplayUtils.dpToPx(20, context);

                segmentRight = paddingLeft + j * segmentWidth + segmentWidth + j * DisplayUtils.dpToPx(1, context);
                // Segment bar bottom is 27dp below the top padding, so the bar is 7dp tall.
                segmentBottom = paddingTop + DisplayUtils.dpToPx(27, context);

                // With 3 bars and activeSegments 2, bars 1 and 2 are active and bar 3 inactive;
                // with activeSegments 5 all three are inactive, and with 0 none are active.
                if(activeSegments > segmentCount || j >= activeSegments) {
                    currentPaint = inactivePaint;

                } else {
                    currentPaint = activePaint;
                }

                canvas.drawRect(segmentLeft, segmentTop, segmentRight, segmentBottom, currentPaint);

                // index labels

                String index = String.valueOf(i + 1);
                // The label takes its bar's color and is right-aligned to the bar's end, with its
                // baseline 9dp below the bar; with more than 17 bars no labels are drawn.
                currentPaint.getTextBounds(index, 0, index.length(), indexBounds);
                if(segmentCount <= 17) {

                    canvas.drawText(index, segmentRight - indexBounds.width(), segmentBottom + DisplayUtils.dpToPx(9, context), currentPaint);
                }
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's size for both EXACTLY and AT_MOST and is 56dp only when
        // unspecified. Height is 45dp unless an AT_MOST limit is smaller, even when an exact
        // height is given.
        final int defWidth = (int) DisplayUtils.dpToPx(56, context);
        final int defHeight = (int) DisplayUtils.dpToPx(45, context);

        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int wSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);

        if(wMode == MeasureSpec.EXACTLY)
            viewWidth = wSize;
        else if(wMode == MeasureSpec.AT_MOST)
            viewWidth = wSize;
        else
            viewWidth = defWidth;

        if(hMode == MeasureSpec.EXACTLY)
            viewHeight = (int) DisplayUtils.dpToPx(45, context);
        else if(hMode == MeasureSpec.AT_MOST)
            viewHeight = Math.min(defHeight, hSize);
        else
            viewHeight = defHeight;


        this.setMeasuredDimension(viewWidth, viewHeight);
        laidOut = false;
    }
}
