/*
 * Fixes the QuadPaneLayout split direction to vertical, so panes sit side by side and the
 * separator moves along the x axis; the constructors only pass through to the base class.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A vertical split implementation of QuadPaneLayout
 */
public class QuadPaneVerticalSplit extends QuadPaneLayout {

    public QuadPaneVerticalSplit(Context context) {
        super(context);
    }

    public QuadPaneVerticalSplit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuadPaneVerticalSplit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final boolean isVerticalSplit() {
        return true;
    }
}
