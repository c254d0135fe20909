/*
 * Gives weighted children of a horizontal LinearLayout the width of its widest child when
 * measureWithLargestChild is set and the width is unconstrained, so tabs come out equal. The
 * attribute is read from XML and kept in its own field, which the overridden getter and setter
 * use; onMeasure runs the normal measure first and then widens the weighted children.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Helper class to force our tabs to be equal width
 */
public class TabsLinearLayout extends LinearLayout {

    private final static int[] measureAttrs = new int[] {
        android.R.attr.measureWithLargestChild
    };

    private boolean measureWithLargestChild;

    public TabsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, measureAttrs);
        measureWithLargestChild = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public boolean isMeasureWithLargestChildEnabled() {
        return measureWithLargestChild;
    }

    @Override
    public void setMeasureWithLargestChildEnabled(boolean enabled) {
        measureWithLargestChild = enabled;
    }

    @Override
    protected void onMeasure(int wspec, int hspec) {
        // Measure sizes before we override anything
        super.onMeasure(wspec, hspec);

        int count = getChildCount();
        // With two or fewer children nothing is adjusted.
        if (count <= 2) {
            return;
        }

        int width = MeasureSpec.getMode(wspec);

        // Only applies to horizontal layouts measured with an unspecified width
        if (!measureWithLargestChild || width != MeasureSpec.UNSPECIFIED || getOrientation() != HORIZONTAL) {
            return;
        }

        // Largest set size as measured by super
        int maxWidth = 0;

        // The widest measured width is taken over all children, including ones that are GONE.
        for (int i = 0; i < count; i++) {
            maxWidth = Math.max(getChildAt(i).getMeasuredWidth(), maxWidth);
        }

        int finalWidth = 0;
        for (int i = 0; i < count; i++) {
            View current = getChildAt(i);
            if (current != null && current.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) current.getLayoutParams();
                int totalWidth = 0;
                // Only weighted children are remeasured to the widest width, keeping their
                // measured height; unweighted ones keep their own width. Example: three weighted
                // tabs measuring 80, 120 and 100 with no margins all become 120, for a total of
                // 360.
                if (lp.weight > 0) {
                    totalWidth = maxWidth;
                    // Force new size for views that can resize
                    int specWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                    int specHeight = MeasureSpec.makeMeasureSpec(current.getMeasuredHeight(), MeasureSpec.EXACTLY);
                    current.measure(specWidth, specHeight);
                } else {
                    totalWidth += current.getMeasuredWidth();
                }
                int widthWithMargins = totalWidth + lp.leftMargin + lp.rightMargin;
                finalWidth += widthWithMargins;
            }
        }
        // Total width is the sum of the visible children's widths and margins plus horizontal
        // padding; the height from the first measure is kept.
        setMeasuredDimension(finalWidth + getPaddingLeft() + getPaddingRight(), getMeasuredHeight());
    }
}
