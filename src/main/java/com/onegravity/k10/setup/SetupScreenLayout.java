/*
 * Measures a setup screen as a button area plus a scroll area that takes all remaining height.
 * onMeasure first measures the optional child setup_button_area at full width minus its margins,
 * bounded by the available height. It then gives the setup_scroll_area child exactly the height
 * left over, and reports the sum of the parts as its own height.
 */
package com.onegravity.k10.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.onegravity.k10.free.R;

public class SetupScreenLayout extends LinearLayout {
	
	public SetupScreenLayout(Context context) {
		super(context);
	}

	public SetupScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetupScreenLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If we are previewing this view inside the IDE - use default onMeasure behavior
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
        	int myWidth = MeasureSpec.getSize(widthMeasureSpec);
            int myHeight = MeasureSpec.getSize(heightMeasureSpec);
            
            int buttonHeight = 0;
            int buttonMargins = 0;
            
            // first measure the button bar so we know how much space is left
            ViewGroup mButtonArea = (ViewGroup) findViewById(R.id.setup_button_area);
            // Without a button area, buttonHeight and buttonMargins stay 0 and the scroll area
            // gets the whole height.
            if (mButtonArea != null) {
	            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mButtonArea.getLayoutParams();
	            buttonMargins = lp.topMargin + lp.bottomMargin;
	            int widthUsed = lp.leftMargin + lp.rightMargin;
	            int heightUsed = buttonMargins;
	            
	            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
	                    myWidth - widthUsed, MeasureSpec.EXACTLY);
	            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
	                    myHeight - heightUsed, MeasureSpec.AT_MOST);
	
	            // AT_MOST lets the buttons take their natural height; only that height is
	            // subtracted for the content.
	            mButtonArea.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	            buttonHeight = mButtonArea.getMeasuredHeight();
            }
            
            
            // then measure the scrollview containing the content to be scalled
            ViewGroup mScrollArea = (ViewGroup) findViewById(R.id.setup_scroll_area);
            // setup_scroll_area must be present; unlike the button area it is not null-checked.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mScrollArea.getLayoutParams();
            int topPlusBottomMargins = buttonMargins + (lp.topMargin + lp.bottomMargin);
            int leftPlusRightMargins = lp.leftMargin + lp.rightMargin;
            
            // Example: height 800, buttons measuring 100 with margins 8+8, scroll margins 4+4 give
            // topPlusBottomMargins 24 and a scroll height of exactly 800-100-24 = 676.
            mScrollArea.measure(
            		MeasureSpec.makeMeasureSpec(myWidth - leftPlusRightMargins, MeasureSpec.EXACTLY),
            		MeasureSpec.makeMeasureSpec(myHeight - buttonHeight - topPlusBottomMargins, MeasureSpec.EXACTLY));
            
            // calculate need dimension for all view combined
            int width = myWidth;
			// Reassembles the parts, so in the example 676+100+24 = 800 and the layout reports
			// exactly the height it was given.
			int height = mScrollArea.getMeasuredHeight() + buttonHeight + topPlusBottomMargins;
            
            setMeasuredDimension(width, height);
        }
	}
}
