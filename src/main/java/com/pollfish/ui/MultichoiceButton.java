/*
 * A custom-drawn selectable option: a filled box, a left highlight strip while idle, a marker (a
 * bar or tinted checkmark bitmap, or a circle in circle style) and word-wrapped bold text. Text
 * layout is lazy: the first onDraw after construction or setText reads padding and size, wraps the
 * text into lines, stores a content size and requests layout, and onMeasure uses that size once
 * layoutDone is set. Touches enter a pressed state inside the padded bounds and toggle checked on
 * release there, notifying the ClickListener.
 */
package com.pollfish.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.pollfish.resources.images.Drawables;
import com.pollfish.utils.DisplayUtils;
import com.pollfish.interfaces.ClickListener;

import java.text.BreakIterator;
import java.util.ArrayList;

public final class MultichoiceButton extends View {
	ColorFilter colorFilter;
	int textSize = 0;
	String text;
	int checkmarkColor = Color.parseColor("#FFFFFFFF");
	int textColor = Color.parseColor("#2d2d2d");
	int backgroundColor = Color.parseColor("#FFFFFFFF");
	int accentColor = Color.parseColor("#FFF94244");
	int idleColor = Color.parseColor("#FF626262");
	int pressedColor = Color.parseColor("#FFFFFFFF");
	int highlightColor = Color.parseColor("#FF78dec8");
	/**
	 * False means the next onDraw re-reads padding and size and re-wraps; setText clears it, and
	 * onMeasure uses the content size only once it is true.
	 */
	boolean layoutDone = false;
	Rect textBounds = new Rect();
	float unusedOffset = 0;
	float paddingLeft,
	paddingTop,
	paddingRight,
	paddingBottom = 0;
	private int measuredWidth = 0;
	private int measuredHeight = 0;
	boolean checked = false;
	boolean pressed = false;
	/**
	 * Set from getWidth and getHeight in onDraw's layout step; onMeasure also overwrites
	 * viewHeight, and the marker and text are centred on it.
	 */
	float viewWidth;
	float viewHeight = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * 3 dp truncated to whole pixels; the marker's size and the text's left offset are multiples
	 * of it.
	 */
	float unit;
	/**
	 * Ascent plus 3 dp; wrapText removes it from both sides of the available width and adds it
	 * back to both sides of the content size.
	 */
	private float textPadding;
    private float wrapWidth = 0;
    private float linesHeight = 0;
    private ArrayList lines = null;
    private String[] lineTexts = null;
    private float[] lineWidths = null;
    private float lineHeight = 0;
    private float maxLineWidth = 0;
    private String sourceText = null;
    Paint paint;
    Context context;

	float currentLineWidth = 0;
	boolean locked = false;
	float textHeight;
	boolean disabled = false;
	boolean circleStyle = false;
	Bitmap checkmarkBitmap = null;
	
	ClickListener listener = null;
	
	public final String getText() {
		return text;
	}

	public final void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public final void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Inside the touch bounds this enters the pressed state, which onDraw paints with the accent
	 * fill; a press outside falls back to release.
	 */
	private void onPress(float xPosition, float yPosition) {

		if (getTouchBounds().contains(xPosition, yPosition)) {
			paint.setColor(pressedColor);
			pressed = true;
			this.invalidate();
			return;
		}

		release();
	}

	/**
	 * Clearing layoutDone makes the next onDraw re-wrap; null is not allowed, as onDraw throws
	 * NullPointerException before wrapping.
	 */
	public final void setText(String text) { this.text = text; layoutDone = false; invalidate(); }

	public final void setChecked(boolean checked) { this.checked = checked; invalidate(); }
	
	public final void setAccentColor(int color) {
		this.accentColor = color;
	}

	/**
	 * Also loads and scales the checkmark bitmap to 9x10 dp, which the square branch draws; the
	 * constructor runs it once, so a button never set to either style still has the bitmap.
	 */
	public final void setCircleStyle(boolean circleStyle) {
		this.circleStyle = circleStyle;
	
		checkmarkBitmap = DisplayUtils.scaleBitmap(Drawables.getCheckmark(context), (int) DisplayUtils.dpToPx(9, context), (int) DisplayUtils.dpToPx(10, context));
	}
	
	public final boolean isChecked() { return checked; }
	
	public final void lock() { locked = true; }

	/**
	 * Rebuilds the filter so the checkmark bitmap is tinted by the new color; LightingColorFilter
	 * multiplies the bitmap's RGB channels by it.
	 */
	public final void setCheckmarkColor(int color) {
		this.checkmarkColor = color;
		colorFilter = new LightingColorFilter(color, 1);
	}
		
	/**
	 * Greedy word wrap: start marks the current line's first char and prevEnd the last word
	 * boundary that still fit; once start..end is too wide, start..prevEnd becomes a line and the
	 * next begins at prevEnd. For "aa bb cc" where only "aa bb " fits, boundary 8 emits "aa bb "
	 * and the leftover "cc" is the last line. A word wider than the limit is never split and gets
	 * its own line; empty text yields one empty line.
	 */
	private void wrapText(String text, float textSize, float wrapWidth) {
        if (text == null) throw new NullPointerException();

        paint.setTextSize(textSize);
        sourceText = text;
        this.wrapWidth = wrapWidth - (this.textPadding * 2);
        lineHeight = getAscent() + paint.descent();

        if (this.lines == null)
        {
            this.lines = new ArrayList();
        }
        else
        {
            this.lines.clear();
        }

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(sourceText);

        int start = boundary.first();
        int end = boundary.next();
        int prevEnd = start;

        // Start a new line whenever the next word would exceed the wrap width.
        while(end != BreakIterator.DONE)
        {
            String lineText = sourceText.substring(start, end);
            String lastLineText = sourceText.substring(start, prevEnd);
            float lineWidth = measureText(lineText);

            if(lineWidth > this.wrapWidth)
            {
                if(lastLineText.length() > 0)
                {
                    this.lines.add(lastLineText);
                }
                start = prevEnd;
            }

            prevEnd = end;
            end = boundary.next();
        }

        String lastLineText = sourceText.substring(start, prevEnd);
        this.lines.add(lastLineText);

        if (lineTexts == null || lineTexts.length != this.lines.size()) lineTexts = new String[this.lines.size()];
        if (lineWidths == null || lineWidths.length != this.lines.size()) lineWidths = new float[this.lines.size()];
        this.lines.toArray(this.lineTexts);

        maxLineWidth = 0;

        for(int i = 0; i < lineTexts.length; i++)
        {
            lineWidths[i] = measureText(lineTexts[i]);

            if(maxLineWidth < lineWidths[i])
            {
                maxLineWidth = lineWidths[i];
            }
        }

        // The wrap width shrinks to the widest line, so lines of 80 and 120 px with textPadding 10
        // and lineHeight 20 give contentWidth 140 and contentHeight 60.
        this.wrapWidth = maxLineWidth;
        this.linesHeight = this.lineHeight * lineTexts.length;
        this.contentWidth = (int) (this.wrapWidth + (this.textPadding * 2.0f));
        this.contentHeight = (int) (this.linesHeight + (this.textPadding * 2.0f));
	}
    private float measureText(String text) {
        if(text == null) throw new NullPointerException();
        return paint.measureText(text);
    }
	
	/**
	 * The right edge comes from viewWidth, set in onDraw, and the bottom from measuredHeight, set
	 * in onMeasure.
	 */
	private RectF getTouchBounds() {	
		return new RectF(paddingLeft, paddingTop, viewWidth - paddingRight, measuredHeight - paddingBottom);
	}
	
	private void release() {
		paint.setColor(idleColor);
		pressed = false;
		this.invalidate();
	}
    private float getAscent() {
        return -paint.ascent();
    }

	@Override
	protected final void onDraw(Canvas canvas) {
        if (!layoutDone) {
            this.paddingLeft = getPaddingLeft();
            this.paddingTop = getPaddingTop();
            this.paddingRight = getPaddingRight();
            this.paddingBottom = getPaddingBottom();

            // Set the layout flag.
            this.layoutDone = true;

            // Setup the wrap properties.
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();

            final String textToWrap = this.text;
            final float wrapTextSize = this.textSize;
            // The width less 3 dp and one unit on each side; if 3 dp is 6 px and unit is 6, a 300
            // px view leaves 276 px before wrapText takes off textPadding.
            final float availableWidth = this.viewWidth - DisplayUtils.dpToPx(3.0f, context) * 2 - unit * 2;

            if (textToWrap == null) throw new NullPointerException();

            // Any failure while wrapping is printed and replaced by a fallback message wrapped at
            // size 4 into 200 px, so drawing can still go on.
            try {
                // Wrap the text.
                this.textPadding = this.getAscent() + DisplayUtils.dpToPx(3.0f, context);
                this.wrapText(textToWrap, wrapTextSize, availableWidth);
            } catch (Exception e) {
                e.printStackTrace();
                wrapText("TEXT PARSE ERROR", 4, 200);
            }

            // Asks for a new measure pass, which now sees layoutDone and can report the wrapped
            // content size in AT_MOST height mode.
            this.requestLayout();
            this.forceLayout();
        }

		if(!checked && !pressed) paint.setColor(backgroundColor);
		else paint.setColor(accentColor);
		paint.setStyle(Style.FILL);
		canvas.drawRect(paddingLeft,
						paddingTop,
						viewWidth - paddingRight,
						measuredHeight - paddingBottom,
						paint);
		
		// The highlight strip shows only when idle, spanning the full height from the left edge to
		// 3 dp plus twice the left padding plus three units.
		if(!checked && !pressed) {
			paint.setColor(highlightColor);
			canvas.drawRect(0, 0, DisplayUtils.dpToPx(3.0f, context) + paddingLeft * 2 + unit * 3, viewHeight, paint);
		}
				
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(DisplayUtils.dpToPx(1.0f, context));


		// Square style: when checked or pressed, the checkmark bitmap sits 3 dp inside the left
		// padding, centred vertically and tinted through colorFilter, which is removed afterwards
		// so the text is drawn without it.
		if(!circleStyle) {
			float x = paddingLeft + DisplayUtils.dpToPx(3.0f, context);
			float width = unit + unit;

			if(checked || pressed) {
				if (checked || pressed) {
					paint.setColor(checkmarkColor);
				} else {
					paint.setColor(Color.WHITE);
				}

				paint.setColorFilter(colorFilter);
				canvas.drawBitmap(checkmarkBitmap, x, (viewHeight / 2) - checkmarkBitmap.getHeight() / 2, paint);
				paint.setColorFilter(null);
			} else {
			
				float y1 = viewHeight / 2 + unit;
				float y2 = viewHeight / 2 - unit;
			
				canvas.drawRect(x, y1, x + width, y2, paint);
			}
		} else {
			if (checked || pressed) {
				paint.setColor(checkmarkColor);
			}

			// Circle style: a filled circle of radius unit at the same inset, white when idle and
			// in the checkmark color when checked or pressed.
			canvas.drawCircle(paddingLeft + DisplayUtils.dpToPx(3.0f, context) + unit, viewHeight / 2, unit, paint);
		}

		if(!checked && !pressed) paint.setColor(textColor);
		else paint.setColor(checkmarkColor);
		paint.setStyle(Style.FILL);
	
		
		paint.getTextBounds(text, 0, text.length(), this.textBounds);

        for(int i = 0; i < this.lineTexts.length; i++)
        {
            String lineStr = this.lineTexts[i];

            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(0.0f);


            currentLineWidth = this.measureText(lineStr);


            float lineX = paddingLeft + DisplayUtils.dpToPx(3, context) + unit * 4 + DisplayUtils.dpToPx(3, context);
            // Line i's top is half the height less half the block plus i line heights, and the
            // ascent moves it to the baseline; viewHeight 100, lineHeight 20 and two lines put the
            // tops at 30 and 50.
            float lineY = ((viewHeight / 2 ) - this.linesHeight / 2) + this.lineHeight * i;
            lineY += this.getAscent();

            if (canvas == null || lineStr == null) {
                throw new NullPointerException();
            }

            canvas.drawText(lineStr, lineX, lineY, this.paint);

        }
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimumWidth = (int) (DisplayUtils.dpToPx(200.0f, this.context));
        int minimumHeight = (int) (DisplayUtils.dpToPx(33.0f, this.context));

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            measuredWidth  = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            measuredWidth = Math.min(minimumWidth, widthSize);
        } else {
            // Be whatever you want
            measuredWidth = minimumWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            measuredHeight = heightSize;

            this.viewHeight = measuredHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            measuredHeight = Math.min(minimumHeight, heightSize);

            // After wrapping, both dimensions become the content size from wrapText, replacing the
            // minimum-based values.
            if(this.layoutDone) {
                measuredWidth = this.contentWidth;
                measuredHeight = this.contentHeight;
                this.viewHeight = measuredHeight;
            }

        } else {
            // Be whatever you want
            measuredHeight = minimumHeight;
        }

        this.setMeasuredDimension(measuredWidth, measuredHeight);
  }
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// super runs before the disabled check, so a disabled button still passes each event to
		// View's handling but returns false.
		super.onTouchEvent(event);
			
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float eventX = event.getX();
		float eventY = event.getY();
		
		if(disabled) return false;
		
		switch (action) {
		
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				
				onPress(eventX, eventY);
				
				break;
			}
			
			// Releasing inside the bounds toggles checked, but the listener is called only when
			// the button becomes checked, not when it is unchecked.
			case MotionEvent.ACTION_UP: {
				
				if(getTouchBounds().contains(eventX, eventY)) {
					
					if(checked) checked = false;
					else {
						checked = true;
						
						if(listener != null) listener.onClick();
					}
				}
				
				release();
				
				break;
			}
			
			// A secondary pointer's release toggles the same way but calls the listener on either
			// toggle.
			case MotionEvent.ACTION_POINTER_UP: {
				if(getTouchBounds().contains(eventX, eventY)) {
					if(checked) checked = false;
					else checked = true;
					
					if(listener != null) listener.onClick();
				}
				
				release();
				break;
			}
			
			case MotionEvent.ACTION_CANCEL: {
				release();
				break;
			}
			default:
				// Do nothing
		}
		
		invalidate();
		
		return true;
	}

	 public MultichoiceButton(Context context) {
         super(context);
         this.context = context;
			text = "";
			
			textSize = (int) DisplayUtils.dpToPx(11, context);
			unit = (int) DisplayUtils.dpToPx(3, context);
			this.setDrawingCacheEnabled(false);
			
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(textSize);
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			
			colorFilter = new LightingColorFilter(checkmarkColor, 1);
				
			setClickable(true);
			setCircleStyle(false);
			textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
		}
}
