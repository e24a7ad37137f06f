package com.pollfish.overlay;

import android.view.View;

import com.pollfish.ui.CircleButton;

import java.util.Iterator;

/**
 * Click listener set on every {@link CircleButton} of an {@link OptionsLayout}.
 * Only the first click counts: the clicked button is marked as selected,
 * all other buttons are marked as unselected and disabled, and the
 * layout's listeners are notified.
 */
final class OptionClickListener implements View.OnClickListener {
	/**
	 * The layout whose selection state and listener fields this listener reads and writes.
	 */
	final OptionsLayout parent;

    OptionClickListener(OptionsLayout p){
        parent = p;
    }

    @Override
    public final void onClick(View v) {

        // A selection is final: once one is made, clicks on any circle of this layout do nothing.
        if(!parent.selectionMade){
            parent.selectionMade = true;

            String trimmedViewTag = v.getTag().toString().trim();

            CircleButton b;

            Iterator i = parent.circleViews.iterator();
            while(i.hasNext()) {
                b = (CircleButton) i.next();

                // Tags are compared as trimmed, case-insensitive strings, so ids that differ only
                // in case or surrounding spaces count as the same option.
                if(b.getTag().toString().trim().equalsIgnoreCase(trimmedViewTag)){
                    b.setChecked(true);
                    b.setTouchDisabled(false);

                    b.setEnabled(true);

                    continue;
                }
                b.setChecked(false);
                b.setTouchDisabled(true);

                b.setEnabled(false);
            }

            if(parent.selectionListener != null){
                // The raw tag is passed on, without trimming.
                parent.selectionListener.onAnswerSelected(v.getTag().toString(), true);
            }

            if(parent.completionListener != null){
                parent.completionListener.onClick(); //Notify surrounding view that selection is completed
            }
        }

    }
}
