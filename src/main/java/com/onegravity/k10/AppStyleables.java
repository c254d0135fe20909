package com.onegravity.k10;

import com.onegravity.k10.free.R;

/**
 * The styleable attribute sets of the app's own views.
 */
public final class AppStyleables {
    public static final class ChipStyles {
        public static final int[] ExpandCollapseView = R.styleable.ExpandCollapseView;
        public static final int[] ColorChip = R.styleable.ColorChip;
    }
}
