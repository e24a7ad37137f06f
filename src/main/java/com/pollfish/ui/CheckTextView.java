/*
 * Draws a round check button with a label and turns touches into a checked toggle. The first draw
 * after any setter that clears layoutDone picks the circle radius and decides whether the label
 * fits inside the circle or must be shown as wrapped lines in a white box with a pointer below it.
 * That draw then wraps the box text and requests a new layout, so onMeasure can size the view to
 * the circle or to the box. Touch handling sets the pressed and checked flags and the shared
 * paint's color, and the next onDraw reads that color for the fill. One Paint is reused for every
 * shape and every text, so each drawing step sets its own size, style and color first.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.pollfish.utils.DisplayUtils;

import java.text.BreakIterator;
import java.util.ArrayList;

/**
 * Circular check button. Its text is drawn inside the circle or, when it does not fit, wrapped in a box below it.
 */
public final class CheckTextView extends View {
    /**
     * Width inside the paddings less 4dp, set on each layout pass; the radius choice compares the
     * label width against it.
     */
    float availableWidth = 0;
    /**
     * Circle radius in pixels, chosen in onDraw's layout pass; the hit test, the check bounds and
     * the measured height all depend on it.
     */
    float circleRadius = 0;
    String text;
    int textSize = 0;
    int textColor = Color.parseColor("#000000");
    boolean enabled = true;
    int accentColor = Color.parseColor("#FFF94244"); // will be used as filled color
    int activeColor = Color.parseColor("#FFF94244");
    int pressedColor = Color.parseColor("#FFFA7E80");
    int borderColor = Color.parseColor("#606261");
    int checkedBorderColor = Color.parseColor("#cbcac8");
    int checkmarkColor = Color.parseColor("#FFFFFFFF");
    /**
     * Cleared by every setter that changes size or text; while it is false, the next onDraw
     * recomputes radius, expansion and wrapped lines and then requests a layout.
     */
    boolean layoutDone = false;

    Paint paint;
    Rect textBounds = new Rect();
    float paddingLeft, paddingTop, paddingRight;
    float offsetX = 0;
    float paddingBottom = 0;

    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Height of the wrapped text block including the text padding above and below, as computed by
     * wrapText; used for the box and the measured height when no fixed height is set.
     */
    private int contentHeight = 0;
    private float wrapWidth = 0;
    private float linesHeight = 0;
    private ArrayList lines = null;
    private String[] lineTexts = null;
    private float[] lineWidths = null;
    private float lineHeight = 0;
    private float maxLineWidth = 0;
    /**
     * Space above and below the wrapped lines and on each side of the wrap limit; onDraw sets it
     * to the ascent at the circle label size plus 3dp before wrapping.
     */
    private float textPadding = 0;
    float textHeight;
    private String wrapSource = null;
    /**
     * Text size the wrapped lines were laid out with; the expanded drawing restores it because the
     * circle label uses a different size on the same paint.
     */
    private float textSizePx = 12;
    private int boxColor = Color.parseColor("#FFFFFFFF");
    private int darkTextColor = Color.parseColor("#000000");
    Path arrowPath = new Path();
    Context context;

    float lineWidth = 0;
    /**
     * pressed lasts from a down touch inside the circle until release or cancel; checked flips on
     * release inside the circle's bounds; forceExpanded makes every layout pass choose the box.
     */
    boolean expanded = false, forceExpanded = false, checked = false, pressed = false;
    int strokeWidth = 1;
    boolean useFixedHeight = false;
    int fixedHeight = 0;
    /**
     * Top of the pointer triangle, set while drawing the expanded box and read by onMeasure, so it
     * holds a value only after an expanded draw.
     */
    int expandTop = 0;
    /**
     * Once set, touches are ignored and onTouchEvent returns false; nothing shown clears it.
     */
    boolean locked = false;

    private void applyTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    /**
     * Takes width and height rather than right and bottom, unlike Canvas.drawRect.
     */
    private void drawRect(Canvas canvas, float left, float top, float width, float height) {
        if(canvas == null) throw new NullPointerException();
        canvas.drawRect(left, top, left + width, top + height, paint);
    }

    private void drawText(Canvas canvas, float left, float baseline, String text) {
        if(canvas == null || text == null) throw new NullPointerException();
        canvas.drawText(text, left, baseline, paint);
    }

    /**
     * Splits text into lines no wider than wrapWidth minus padding on both sides, breaking only at
     * word boundaries, and stores the lines, their widths, the widest width and the block height.
     * A single word wider than the limit stays whole on its own line. Empty text gives one empty
     * line, so contentHeight is then one line height plus padding. It changes the shared paint's
     * text size as a side effect.
     */
    private void wrapText(String text, float textSize, float wrapWidth) {
        if(text == null) throw new NullPointerException();
        this.applyTextSize(textSize);
        wrapSource = text;
        textSizePx = textSize;
        this.wrapWidth = wrapWidth - 2 * this.textPadding;
        this.lineHeight = this.getAscentHeight() + paint.descent();

        if(this.lines == null) {
            this.lines = new ArrayList();

        } else {
            this.lines.clear();
        }

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(this.wrapSource);

        int lineStart = boundary.first();
        int lineEnd = boundary.next();
        int currLineStart = lineStart;
        int currLineEnd = lineEnd;

        // Each step compares the line grown by the next segment against the limit; on overflow the
        // line as it stood before that segment is emitted and a new line starts at it. Example,
        // limit 100, widths hello 40, space 5, big 30, space 5, world 45: the line grows to 80,
        // adding world gives 125, so hello big is emitted with its trailing space and world starts
        // the next line.
        while(true) {
            if(lineEnd == BreakIterator.DONE) {
                break;
            }

            String lineText = this.wrapSource.substring(currLineStart, currLineEnd);
            String lastLineText = this.wrapSource.substring(currLineStart, lineStart);

            if(this.measureText(lineText) > this.wrapWidth) {
                // An empty previous line means the overflowing segment is the first on its line,
                // so it is kept there instead of emitting a blank line.
                if(lastLineText.length() > 0) {
                    this.lines.add(lastLineText);
                    currLineStart = lineStart;

                }
            }

            lineStart = lineEnd;
            lineEnd = boundary.next();

            currLineEnd = lineEnd;
        }

        // lineStart now holds the text length, so this takes whatever remains after the last
        // emitted line.
        String lastLineText = this.wrapSource.substring(currLineStart, lineStart);
        this.lines.add(lastLineText);

        // The arrays are reused when the line count is unchanged, so repeated wraps with the same
        // count allocate nothing here.
        if(this.lineTexts == null || this.lineTexts.length != this.lines.size()) {
            this.lineTexts = new String[this.lines.size()];
        }

        if(this.lineWidths == null || this.lineWidths.length != this.lines.size()) {
            this.lineWidths = new float[this.lines.size()];
        }

        this.lines.toArray(this.lineTexts);

        this.maxLineWidth = 0;

        for(int n = 0; n < this.lineTexts.length; n++) {
            this.lineWidths[n] = this.measureText(this.lineTexts[n]);

            if(this.maxLineWidth < this.lineWidths[n]) {
                this.maxLineWidth = this.lineWidths[n];
            }
        }

        // From here on wrapWidth holds the widest line rather than the limit.
        this.wrapWidth = this.maxLineWidth;

        this.linesHeight = this.lineHeight * this.lineTexts.length;
        contentHeight = (int) (linesHeight + 2 * textPadding);
    }

    // highlights the circle if the touch lies inside it, otherwise clears the pressed state
    private boolean handleCircleTouch(float x, float y) {
        // The circle centre is taken at half the view width and 2dp plus the radius below the top
        // padding; a point exactly on the rim counts as outside.
        double distance = Math.sqrt(Math.pow(viewWidth / 2 - x, 2) + Math.pow((paddingTop + DisplayUtils.dpToPx(2, context) + circleRadius) - y, 2));

        boolean isInCircle = distance < circleRadius;
        if(isInCircle) {
            // Sound effects are enabled just before the click is played; resetPressed disables
            // them again.
            this.setSoundEffectsEnabled(true);
            paint.setColor(pressedColor);
            pressed = true;
            this.playSoundEffect(SoundEffectConstants.CLICK);
            invalidate();
        } else {
            this.resetPressed();
        }

        return isInCircle;
    }

    private float measureText(String text) {
        if(text == null) throw new NullPointerException();
        return paint.measureText(text);
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * Restores the accent color on the shared paint, so the next checked fill uses it, and
     * redraws.
     */
    private void resetPressed() {
        this.setSoundEffectsEnabled(false);
        paint.setColor(accentColor);
        pressed = false;
        invalidate();
    }

    /**
     * Square enclosing the circle around the same centre as the hit test; a release in its corners
     * still toggles even though a press there is not highlighted.
     */
    private RectF getCheckBounds() {
        return new RectF((viewWidth / 2 - circleRadius), (paddingTop + DisplayUtils.dpToPx(2, context)),
                (viewWidth / 2 + circleRadius), (paddingTop + DisplayUtils.dpToPx(2, context)) + circleRadius * 2);
    }

    private void setFillStyle() {
        paint.setStyle(Style.FILL);
    }

    /**
     * Ascent is negative above the baseline, so negating it gives a positive height.
     */
    private float getAscentHeight() {
        return -paint.ascent();
    }

    // constructor
    public CheckTextView(Context c) {
        // Label size 23dp and stroke 2dp are fixed in pixels here; textHeight is taken at the
        // label size and used only to place the circle label's baseline.
        super(c);
        context = c;
        this.text = "";
        this.setDrawingCacheEnabled(false);

        textSize = (int) DisplayUtils.dpToPx(23, context);
        strokeWidth = (int) DisplayUtils.dpToPx(2, context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(accentColor);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
        this.setSoundEffectsEnabled(false);
    }

    /**
     * Makes the box this height instead of the wrapped text height; the lines are then centred in
     * it vertically.
     */
    public final void setFixedHeight(int h) {
        fixedHeight = h;
        useFixedHeight = true;
        layoutDone = false;
        invalidate();
    }

    /**
     * The label must not be null: the next layout pass measures it and would throw.
     */
    public final void setText(String text) {
        this.text = text;
        layoutDone = false;
        invalidate();

    }

    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Press and active colors follow the accent, so a pressed circle then fills with the same
     * color as a checked one.
     */
    public final void setAccentColor(int color) {
        accentColor = color;
        activeColor = color;
        pressedColor = color;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Only clears the flag; no redraw is requested here.
     */
    public final void uncheck() {
        checked = false;
    }

    public final void setCheckmarkColor(int color) {
        checkmarkColor = color;
    }

    /**
     * No setter shown clears this, so every later layout pass uses the box.
     */
    public final void setForceExpanded() {
        forceExpanded = true;
        layoutDone = false;
        invalidate();
    }


    public final int getContentHeight() {
        return contentHeight;
    }

    public final boolean isLayoutDone() {
        return layoutDone;
    }

    public final void lock() {
        locked = true;
    }

    /**
     * Android UI method overriding
     */
    // custom paint calls
    @Override
    protected final void onDraw(Canvas canvas) {
        // Runs once per change that cleared layoutDone: measures the label at the circle size,
        // picks radius and expansion, wraps the box text at 12dp, then requests a layout so
        // onMeasure sees the new radius, expansion and heights.
        if(layoutDone == false) {

            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();
            availableWidth = (viewWidth - paddingLeft - paddingRight - DisplayUtils.dpToPx(4, context)) * 4 / 4;

            applyTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // The label width gets 7dp of slack before it is compared with the available width.
            final int textWidth = (int) (textBounds.width() + DisplayUtils.dpToPx(7, context));


            final int minWidth = (int) DisplayUtils.dpToPx(25, context);
            int tempRadius = minWidth;
            // Forced or too-wide text keeps the 25dp minimum radius and uses the box. Otherwise,
            // with at least 25dp available the circle spans it: at density 1, width 300 and no
            // padding, available is 296, a label 57 wide fits and the radius is 148. With no width
            // yet the radius is the larger of 25dp and the label width; with a positive width
            // under 25dp it is the label width.
            if(forceExpanded) {
                expanded = true;
            } else {
                if(availableWidth > 0 && availableWidth >= minWidth) {
                    if(textWidth > availableWidth) {
                        expanded = true;
                    } else {
                        expanded = false;
                        tempRadius = (int) availableWidth / 2;
                    }
                } else { // smaller than minimum width render with width = maximum of circle width and text width
                    expanded = false;
                    if(availableWidth == 0) {

                        tempRadius = minWidth > textWidth ? minWidth : textWidth;

                    } else {


                        tempRadius = textWidth;
                    }
                }
            }


            circleRadius = tempRadius;

            layoutDone = true;

            String boxText = this.text;
            float boxTextSize = (int) DisplayUtils.dpToPx(12, context);
            float boxWidth = (viewWidth - paddingLeft - paddingRight);


            if(boxText == null) {
                throw new NullPointerException();
            } else {
                try {
                    // Computed while the paint still has the circle label size, before wrapText
                    // switches to the 12dp box size.
                    textPadding = this.getAscentHeight() + DisplayUtils.dpToPx(3, context);
                    wrapText(boxText, boxTextSize, boxWidth);
                } catch(Exception e) {
                    e.printStackTrace();
                    wrapText("TEXT PARSE ERROR", 4, 200);
                }
            }
            this.requestLayout();
        }

        // The fill uses whatever color the paint holds from touch handling or the end of the
        // previous draw: pressedColor while pressed, accentColor otherwise.
        if(checked || pressed) {
            paint.setStyle(Style.FILL);
            canvas.drawCircle((viewWidth - paddingLeft - paddingRight) / 2 + paddingLeft, paddingTop + DisplayUtils.dpToPx(2, context) + circleRadius, circleRadius, paint);
            paint.setColor(checkmarkColor);
        }

        // The border is stroked after the fill so it stays visible on top of it.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        if(checked || pressed) {
            paint.setColor(checkedBorderColor);
        } else {
            paint.setColor(borderColor);
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle((viewWidth - paddingLeft - paddingRight) / 2 + paddingLeft, paddingTop + DisplayUtils.dpToPx(2, context) + circleRadius, circleRadius, paint);

        paint.setColor(textColor);
        if(!expanded) {
            if(checked || pressed) {
                paint.setColor(checkmarkColor);
            } else {
                paint.setColor(textColor);
            }
            paint.setStyle(Style.FILL);
            applyTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Centred horizontally on the circle; the baseline sits a quarter of textHeight below
            // the top padding plus the radius.
            canvas.drawText(text, (viewWidth - paddingLeft - paddingRight) / 2 + paddingLeft - textBounds.width() / 2, paddingTop + circleRadius + (textHeight / 4), paint);
        }

        if(expanded) {
            // The box area starts 12dp below the circle; the pointer triangle takes the first 7dp
            // and the box begins under it.
            expandTop = (int) (paddingTop + circleRadius * 2 + DisplayUtils.dpToPx(3, context) + DisplayUtils.dpToPx(9, context));

            // Switches the shared paint back to the size the lines were wrapped with.
            applyTextSize(textSizePx);
            paint.setTypeface(Typeface.DEFAULT);
            setFillStyle();
            setPaintColor(boxColor);


            if(useFixedHeight) {
                drawRect(canvas, paddingLeft + 0, expandTop + DisplayUtils.dpToPx(7, context), (viewWidth - paddingLeft - paddingRight),
                        fixedHeight);
            } else {
                drawRect(canvas, paddingLeft + 0, expandTop + DisplayUtils.dpToPx(7, context), (viewWidth - paddingLeft - paddingRight),
                        contentHeight);
            }

            // draw triangle
            paint.setStyle(Style.FILL);
            paint.setColor(boxColor);

            arrowPath.reset();
            // Triangle 14dp wide and 7dp tall with its tip at expandTop, centred over the box, so
            // it points up toward the circle.
            arrowPath.moveTo(paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2, expandTop + 0); //point 1
            arrowPath.lineTo(paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2 - DisplayUtils.dpToPx(7, context), DisplayUtils.dpToPx(7, context) + expandTop); //point 2
            arrowPath.lineTo(paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2 + DisplayUtils.dpToPx(7, context), DisplayUtils.dpToPx(7, context) + expandTop); //point 3
            arrowPath.close();
            canvas.drawPath(arrowPath, paint);

            for(int i = 0; i < lineTexts.length; i++) {
                String lineText = lineTexts[i];

                setFillStyle();
                paint.setStrokeWidth(0);
                setPaintColor(darkTextColor);


                // Each line is centred in the box on its own measured width.
                lineWidth = measureText(lineText);
                // The baseline of line i is the box top plus textPadding, i line heights and one
                // ascent.
                if(!useFixedHeight) {
                    drawText(canvas, paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2 - lineWidth / 2, expandTop + DisplayUtils.dpToPx(7, context) +
                            textPadding + (lineHeight * i) + getAscentHeight(), lineText);
                } else {
                    // With a fixed height the block moves down by half of fixedHeight minus
                    // contentHeight to centre it; when the box is shorter than the text the shift
                    // is negative.
                    drawText(canvas, paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2 - lineWidth / 2, expandTop + DisplayUtils.dpToPx(7, context) +
                            fixedHeight / 2 - contentHeight / 2 +
                            textPadding + (lineHeight * i) + getAscentHeight(), lineText);
                }

            }

        }

        // Leaves the paint at the accent color, so the next frame's fill is accent unless a press
        // changes it first.
        paint.setColor(accentColor);

    }

    // custom measure
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the exact size if given, at least 100 under AT_MOST, else 100. Height starts
        // from the spec, or 200 when unspecified and at least 200 under AT_MOST; after a layout
        // pass it becomes the box bottom plus bottom padding when expanded, and under AT_MOST or
        // no limit the collapsed height is the circle diameter plus both paddings and 7dp.
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int wSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);

        if(wMode == MeasureSpec.EXACTLY)
            viewWidth = wSize;
        else if(wMode == MeasureSpec.AT_MOST)
            viewWidth = Math.max(100, wSize);
        else
            viewWidth = 100;

        if(hMode == MeasureSpec.EXACTLY) {
            viewHeight = hSize;
            if(layoutDone == true && expanded == true && useFixedHeight == false) {
                // Expanded height ends at the box bottom: expandTop plus the 7dp pointer plus the
                // box height, plus bottom padding; it relies on expandTop from the expanded draw
                // before this measure.
                viewHeight = (int) (paddingBottom + expandTop + DisplayUtils.dpToPx(7, context) + contentHeight);
            } else if(layoutDone == true && expanded == true && useFixedHeight == true) {
                viewHeight = (int) (paddingBottom + expandTop + DisplayUtils.dpToPx(7, context) + fixedHeight);
            }
        } else if(hMode == MeasureSpec.AT_MOST) {
            viewHeight = Math.max(200, hSize);
            if(layoutDone == true && expanded == true && useFixedHeight == false) {
                viewHeight = (int) (paddingBottom + expandTop + DisplayUtils.dpToPx(7, context) + contentHeight);
            } else if(layoutDone == true && expanded == true && useFixedHeight == true) {
                viewHeight = (int) (paddingBottom + expandTop + DisplayUtils.dpToPx(7, context) + fixedHeight);
            } else {
                if(layoutDone == true) {
                    viewHeight = (int) (circleRadius * 2 + paddingBottom + paddingTop + DisplayUtils.dpToPx(2, context) + DisplayUtils.dpToPx(5, context));
                }
            }
        } else {
            viewHeight = 200;
            if(layoutDone == true && expanded == true && useFixedHeight == false) {
                viewHeight = (int) (paddingBottom + expandTop + DisplayUtils.dpToPx(7, context) + contentHeight);
            } else if(layoutDone == true && expanded == true && useFixedHeight == true) {
                viewHeight = (int) (paddingBottom + expandTop + DisplayUtils.dpToPx(7, context) + fixedHeight);
            } else {
                if(layoutDone == true) {
                    viewHeight = (int) (circleRadius * 2 + paddingBottom + paddingTop + DisplayUtils.dpToPx(2, context) + DisplayUtils.dpToPx(5, context));
                }
            }
        }

        this.setMeasuredDimension(viewWidth, viewHeight);

    }

    // custom touch event
    @Override
    public final boolean onTouchEvent(MotionEvent me) {
        // The base class sees every event, even while the view is locked.
        super.onTouchEvent(me);

        final int action = me.getAction();
        final float x = me.getX();
        final float y = me.getY();
        boolean handled = false;

        if(!locked) {
            switch(action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger's down is hit tested the same way as the first.
                case MotionEvent.ACTION_DOWN: {
                    handleCircleTouch(x, y);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    // A second finger's release leaves the toggle to the first finger's.
                    break;
                // The toggle uses the circle's bounding square, and the pressed look is cleared
                // wherever the release lands; this branch returns before handled is set, so up
                // events report false.
                case MotionEvent.ACTION_UP: {
                    if(getCheckBounds().contains(x, y)) {
                        this.setSoundEffectsEnabled(true);
                        if(checked) {
                            checked = false;
                        } else {
                            checked = true;
                        }
                    } else {
                        this.setSoundEffectsEnabled(false);

                    }
                    this.resetPressed();

                    return handled;
                }
                case MotionEvent.ACTION_CANCEL:
                    this.resetPressed();

                    break;

                default:
                    break;
            }

            // Returning true for the down event keeps the later events of the gesture coming to
            // this view.
            this.invalidate();
            handled = true;
        }

        return handled;
    }
}
