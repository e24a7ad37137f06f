package com.pollfish.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.constants.LayoutType;
import com.pollfish.interfaces.ClickListener;
import com.pollfish.interfaces.OnOptionSelectedListener;
import com.pollfish.survey.Answer;
import com.pollfish.survey.ThemeConfig;
import com.pollfish.ui.CircleButton;
import com.pollfish.ui.MultichoiceButton;
import com.pollfish.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Custom ViewGroup which lays out {@link CircleButton} and {@link MultichoiceButton} views inside of it
 * and passes the user's selection on to the registered listeners.
 */
public final class OptionsLayout extends ViewGroup {
	
	/** The maximum width of the children contained in this layout. */
	private int maxChildWidth = 0;

    /** The maximum height of the children contained in this layout. */
    private int maxChildHeight = 0;

   
    /**
     * Only ever initialised to false here; nothing in this class reads or sets it.
     */
    boolean ready = false;

    OnOptionSelectedListener selectionListener = null;
    ClickListener completionListener = null;

    ThemeConfig settings;

    /**
     * Map holding the answer options in a linked hash map so that it can be traversed in insertion order.
     * The map is filled with the {@link Answer} models of the options we are about to show.
     */
    LinkedHashMap answers = new LinkedHashMap();

    /**
     * List that holds instances of {@link CircleButton} which represent the views displayed in this layout
     * in case questions contain a small number of options, and are thus to be displayed in a circle layout.
     */
    ArrayList circleViews = new ArrayList();

    /**
     * List that holds instances of {@link MultichoiceButton} which represent the views displayed in this layout
     * in case questions contain a large number of options, which are to be displayed in a list layout.
     */
    ArrayList rectangleViews = new ArrayList();

    /**
     * Flag indicating if the rectangle views, representing the current question options, have been built,
     * so to avoid reinitialization per onMeasure call.
     */
    boolean rectanglesBuilt = false;
    
    /**
     * Pixel gaps between cells, from 10dp each in the constructor; the rectangle branch of
     * onLayout sets them again.
     */
    int horizontalSpacing = 0;
    int verticalSpacing = 0;
    int rowCount = 1;
    
    /**
     * Circle layout always uses three columns; onLayout switches this to 2 for rectangles and it
     * then stays 2, also if the type goes back to circles.
     */
    int columns = 3;
    int rows = 1;
    
    /**
     * Heights read from the parent and grandparent in onMeasure, minus the heights of the parent's
     * first three children.
     */
    int parentHeight = 0;
    int grandParentHeight = 0;
    
    LayoutType layoutType = LayoutType.CIRCLE_TYPE;
    
    /**
     * Set by the first circle click; after that OptionClickListener ignores further clicks.
     * Nothing in this class resets it.
     */
    boolean selectionMade = false;
    
	Context context;

	/**
	 * The context is kept because buttons are built and dp values converted later, outside the
	 * constructor.
	 */
	public OptionsLayout(Context c) {
		super(c, null);
		
		context = c;
		
		horizontalSpacing = (int) DisplayUtils.dpToPx(10, c);
        verticalSpacing = (int) DisplayUtils.dpToPx(10, c);
	}

    /**
     * Rebuilds the children as one MultichoiceButton per answer, in the map's insertion order.
     * Each tag is the answer id, which the click listeners match on. removeAllViewsInLayout drops
     * every child, including circle buttons, but the circleViews list keeps them.
     */
    private void buildRectangles(){

        removeAllViewsInLayout();

        Iterator it = answers.keySet().iterator();
        while(it.hasNext()){
            MultichoiceButton rectangle = new MultichoiceButton(context);
            Object key = it.next();
            Answer answer = (Answer) answers.get(key);
            rectangle.setText(answer.getBody());
            rectangle.setChecked(false); //Describes unselected state
            rectangle.setTag(answer.getId());
            // Colors are optional: if settings is null or a getter throws, the button keeps its
            // default colors.
            try{
                rectangle.setHighlightColor(settings.getSecondaryColor());
                rectangle.setAccentColor(settings.getPrimaryColor());
                rectangle.setCheckmarkColor(settings.getLabelColor());
            }catch(Exception e){
            }
            rectangle.setClickListener(completionListener);
            rectangle.setOnClickListener(new RectangleClickListener(this));
        	
        	rectangleViews.add(rectangle);

            addView(rectangle);
        }
    }
    
    public final LayoutType getLayoutType(){
    	return layoutType;
    }

    public final void setSettings(ThemeConfig s){

        this.settings = s;
    }

    public final void setSelectionListener(OnOptionSelectedListener l){

        this.selectionListener = l;
    }

    public final void setCompletionListener(ClickListener l){

        this.completionListener = l;
    }

    /**
     * Three answers or fewer get circle buttons; more get rectangles. Circle buttons are added to
     * the existing views with no removal first, so calling this twice with a small map doubles
     * them. Rectangles are built only once per layout, whatever map is passed later.
     */
    public final void setAnswers(LinkedHashMap m){
    	
    	answers = m;
    	
    	// Example: 3 answers give one row of three circles; 4 answers give a two-column list.
    	if(m.size() <= 3){
    		
    		layoutType = LayoutType.CIRCLE_TYPE;
    		
            Iterator it = m.keySet().iterator();
            while(it.hasNext()){
                CircleButton cb = new CircleButton(context);
                try{
                    cb.setCheckedColor(settings.getPrimaryColor());
                    cb.setCheckColor(settings.getLabelColor());
                }catch(Exception e){
                }

                Answer answer = (Answer) m.get(it.next());
                cb.setText(answer.getBody());
                cb.setTag(answer.getId());
                cb.invalidate();

                cb.setOnClickListener(new OptionClickListener(this));

                circleViews.add(cb);

                addView(cb);
            }
    	}
    	else{
    		
    		layoutType = LayoutType.RECTANGLES_TYPE;

            if(!rectanglesBuilt){
                buildRectangles();

                rectanglesBuilt = true;
            }
    	}
    }

    public final ArrayList getRectangleViews(){

        return rectangleViews;
    }

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        //The number of children that are visible out of all the children
    	int visibleCount = 0;

        //Get the number of children
        int count = getChildCount();

        //Figure out how many are visible
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
            	visibleCount++;
            }
        }
        
        // With no visible children there is nothing to place, and the maths below would have
        // nothing to work on.
        if(visibleCount == 0){
        	return;
        }

        if(layoutType == LayoutType.CIRCLE_TYPE){

            // Width of one of the three cells after four gaps. Example: width 340, spacing 10
            // gives (340 - 40) / 3 = 100.
            int maxWidth = ((width - horizontalSpacing *(columns + 1))/columns);

            int col = 0;
            int row = 0;
            int visibleIndex = 0;
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                    row = visibleIndex / columns;
                    col = visibleIndex % columns;

                    int leftPos = 0;

                    // Compares against the full child count, so this test only holds when every
                    // child is visible.
                    if(visibleIndex == count - 1){
                        //This is the last child...need to check to see if it is the only
                        //child on the last row...if so, center it
                        int mod = count % columns;
                        // count is never negative, so mod is never below zero.
                        if (mod < 0) mod += columns;

                        // With one child left on the last row, it is centered in the layout.
                        // Example: width 340, maxChildWidth 80 gives (340 - 80) / 2 = 130.
                        if(mod == 1){
                            //Only 1 on the last row
                            leftPos = (width - maxChildWidth)/2;
                        }
                        else{
                            // Centers the child in its cell. Example: col 1, maxWidth 100,
                            // maxChildWidth 80, spacing 10 gives 100 + 50 - 40 + 20 = 130.
                            leftPos = (maxWidth) * col + maxWidth/2
                                    - maxChildWidth/2 + horizontalSpacing*(col + 1);
                        }
                    }
                    else{
                        leftPos = (maxWidth)*col + maxWidth/2
                                - maxChildWidth/2 + horizontalSpacing*(col + 1);
                    }

                    int topPos = 0;

                    // When the layout is taller than one circle, every circle is centered
                    // vertically, so all rows share the same top.
                    if(height > maxChildHeight){
                        //Center the row vertically
                        topPos = height/2 - maxChildHeight/2;
                    }
                    else{
                        topPos = (height)*row + (verticalSpacing*(row + 1));

                    }


                    // Shifts each circle 2dp to the left. The right edge goes to r only when there
                    // is no horizontal spacing and this is the last column. A circle is as tall as
                    // it is measured wide, so the blank CircleButton measures under it stays out.
                    child.layout(leftPos - (int) DisplayUtils.dpToPx(2, context), topPos, horizontalSpacing == 0 && col == (columns - 1) ?
                            r : leftPos + maxWidth, verticalSpacing == 0 && row == (rows - 1) ? b : topPos + child.getMeasuredWidth());

                    visibleIndex++;
                }
            }
        }
        else{
            columns = 2;
            // Integer division, so an odd count rounds down: 5 children give rows = 2.
            rows = visibleCount/columns;

            horizontalSpacing = (int) DisplayUtils.dpToPx(10, context);
            verticalSpacing = (int) DisplayUtils.dpToPx(10, context);

            int maxWidth = (width - horizontalSpacing*(columns + 1))/columns;

            int col = 0;
            int row = 0;
            int visibleIndex = 0;
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                    row = visibleIndex / columns;
                    col = visibleIndex % columns;

                    int leftPos = (maxWidth)*col + (horizontalSpacing*(col + 1));
                    // Uses the previous child's measured height as the row height. For the first
                    // child it uses the whole layout height, so on row 0 (row = 0) that term is
                    // zero.
                    int topPos = (height)*row + (verticalSpacing*(row + 1));

                    //The measured height of this child is also used as row height for the following children
                    height = child.getMeasuredHeight();
                    
                    child.layout(leftPos, topPos, horizontalSpacing == 0 && col == (columns - 1) ?
                            r : leftPos + maxWidth, verticalSpacing == 0 && row == (rows - 1) ? b : topPos + height);

                    visibleIndex++;
                }
            }
        }
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        //Reset the maximum child width
        maxChildWidth = 0;

        //Reset the maximum child height
        maxChildHeight = 0;
        
        int parentWidth = 0;
        
        if(layoutType == LayoutType.CIRCLE_TYPE){
        	
        	/*
             * Measure the children once to find their maximum size, then decide whether the circle
             * layout still fits, and measure them again with exact sizes.
             */
    		
    		int wSpec = 0;
            int hSpec = 0;

            // First pass uses AT_MOST, so each child reports the size it wants within the bounds
            // it is given.
            wSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.AT_MOST);
            hSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                    MeasureSpec.AT_MOST);

            parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            
            //Get the hierarchy of view components in order to figure out and set dimensions based on each view's size
            ViewGroup viewGroup = (ViewGroup) getParent();

            // Assumes the layout has both a parent and a grandparent ViewGroup; otherwise the cast
            // or the getHeight call fails.
            ViewGroup grand = (ViewGroup) viewGroup.getParent();
            
            parentHeight = viewGroup.getHeight();
            grandParentHeight = grand.getHeight();

            //Height taken by the first three children of the parent, without their padding
            int usedHeight = 0;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View v = viewGroup.getChildAt(i);
                    // Only the parent's first three children count toward the space taken above
                    // this layout.
                    if (i < 3) {
                        usedHeight += (v.getHeight() - v.getPaddingBottom() - v.getPaddingTop());
                    }
                }

            parentHeight -= usedHeight;
            grandParentHeight -= usedHeight;
        	
            int count = getChildCount();

            for (int i = 0; i < count; i++) {

                final View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                    child.measure(wSpec, hSpec);

                    maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                    maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
                }
            }
            
            int maxWidth = (parentWidth - horizontalSpacing*(columns + 1))/columns;
            // If a cell is wider than the largest circle, circles grow to fill the cell, and their
            // height is set to the same value so they stay square.
            if(maxWidth > maxChildWidth){
            	maxChildWidth = maxWidth;
            	maxChildHeight = maxWidth;
            }
            
            // This switch is only seen by the branch below; children are still measured again as
            // circles in this pass.
            if(maxWidth < maxChildWidth){
            	//Not enough width for the circles, so the rectangle layout gets used
            	layoutType = LayoutType.RECTANGLES_TYPE;
            }
            else{
            	layoutType = LayoutType.CIRCLE_TYPE;
            }
            
            //Create measure specs for the circle radio buttons
            int maxMSWidth = MeasureSpec.makeMeasureSpec(maxChildWidth,
                    MeasureSpec.EXACTLY);

            // Height is built from the width on purpose, so circle buttons are measured as
            // squares.
            int maxMSHeight = MeasureSpec.makeMeasureSpec(maxChildWidth,
                    MeasureSpec.EXACTLY);
            
            //Measure all the view components with exactly sized MeasureSpecs
            for (int i = 0; i < count; i++) {

                final View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                	child.measure(maxMSWidth, maxMSHeight);
                }
            }
        }

        if (layoutType == LayoutType.CIRCLE_TYPE) {
            // Example: rows 1, circle 100px, 10dp = 20px gives 100 + 40 = 140; plus 4dp (8px) =
            // 148.
            int rowsHeight = rows * maxChildHeight + (int) DisplayUtils.dpToPx(10, context) * (rows + 1);
            int layoutHeight = (int) DisplayUtils.dpToPx(4, context) + rowsHeight;

            parentHeight = ((View)getParent()).getHeight();

            // Uses the grandparent's spare height only when it beats the computed height by more
            // than 42dp; then the height becomes grandparent minus 35dp.
            if(grandParentHeight > 0 && grandParentHeight > layoutHeight){
                if(grandParentHeight - (int) DisplayUtils.dpToPx(42, context) > layoutHeight) {
                    layoutHeight = grandParentHeight - (int) DisplayUtils.dpToPx(35, context);
                }
            }
            
            setMeasuredDimension(parentWidth, layoutHeight);
        }
        else if(layoutType == LayoutType.RECTANGLES_TYPE){
        	
            // Rectangles may be needed here even if setAnswers chose circles, when the circles did
            // not fit the width.
            if(!rectanglesBuilt){
                buildRectangles();

                rectanglesBuilt = true;
            }
            
        	//We need to measure the child views again
    		int wSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
            // Uses the width spec for the height limit too, so a child's height is limited by the
            // available width.
            int hSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
    		
    		int count = getChildCount();
    		
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                    child.measure(wSpec, hSpec);

                    // Half of the widest child, because two columns share the width.
                    maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth()/2);
                    maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
                }
            }
            
            wSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
            hSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
            
            //Measure all the view components with exactly sized MeasureSpecs
            for (int i = 0; i < count; i++) {

                final View child = getChildAt(i);

                ((MultichoiceButton) child).setCircleStyle(false);

                if (child.getVisibility() != GONE) {
                	child.measure(wSpec, hSpec);
                }
            }
        	
        	//Two columns, so the height is that of ceil(count / 2) rows plus the spacing around them
        	setMeasuredDimension(resolveSize(maxChildWidth*2, widthMeasureSpec), 
        			resolveSize(maxChildHeight*(int) Math.ceil(count / (double) 2) + 
        			(int) DisplayUtils.dpToPx(10, context)*((int) Math.ceil(count / (double) 2)+1), heightMeasureSpec));
        }
	}

}
