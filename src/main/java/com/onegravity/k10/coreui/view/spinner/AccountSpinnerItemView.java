package com.onegravity.k10.coreui.view.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.k10.contacts.ActivityHelper;

/**
 * Custom view to make sure that the drop-down of the spinner does not grow wider than the screen.
 */
public class AccountSpinnerItemView extends LinearLayout {

    private DisplayMetrics metrics = ActivityHelper.getDisplayMetrics();

    public AccountSpinnerItemView(Context context) {
        super(context);
    }

    public AccountSpinnerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSpinnerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // the max. width allowed is the minimum between
        //   - the width passed to us as arg
        //   - the width of the screen (minus a margin)
        int measuredWidthMax = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        int measureMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = getMeasuredWidth();

        // Cap at the screen width less a 25 px margin, e.g. on a 1080 px wide screen the row never
        // exceeds 1055 px, even if the spec allows more.
        int maxwidth = Math.min(measuredWidthMax, metrics.widthPixels - 25);
        // The spec can carry size 0 (e.g. UNSPECIFIED), so fall back to the screen cap alone;
        // Math.max keeps the result non-negative.
        if (maxwidth <= 0) {
            maxwidth = Math.max(0, metrics.widthPixels - 25);
        }

        // Measure a second time only when the first pass overflowed, keeping the original mode so
        // children are laid out at the capped width.
        if (measuredWidth > maxwidth) {
            widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(maxwidth, measureMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
