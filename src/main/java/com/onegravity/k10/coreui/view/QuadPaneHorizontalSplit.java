/*
 * A QuadPaneLayout whose only change is answering false to isVerticalSplit, with the three View
 * constructors passing straight through to the parent.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.util.AttributeSet;

public class QuadPaneHorizontalSplit extends QuadPaneLayout {

    public QuadPaneHorizontalSplit(Context context) {
        super(context);
    }

    public QuadPaneHorizontalSplit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuadPaneHorizontalSplit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final boolean isVerticalSplit() {
        return false;
    }
}
