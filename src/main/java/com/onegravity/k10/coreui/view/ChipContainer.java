/*
 * Gives a chip child the height of a pacemaker child. onMeasure measures the pacemaker first. It
 * then either hands that height to a RegularChipView, or, for an AccountChipView, forces the chip
 * to that height when the normal measure pass left it at zero.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.k10.activity.message.swipe2dismiss.SwipeAware;
import com.onegravity.k10.free.R;

/**
 * FrameLayout holding a "chip" whose height follows the measured height of the pacemaker view.
 */
public class ChipContainer extends FrameLayout implements SwipeAware {

    public ChipContainer(Context context) {
        super(context);
    }

    public ChipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View pacemaker = findViewById(R.id.chip_pacemaker);
        View chip = findViewById(R.id.chip);
        if (pacemaker != null && chip != null) {
            // The pacemaker is measured with the container's own specs first, so its height is
            // known before the chip is dealt with.
            pacemaker.measure(widthMeasureSpec, heightMeasureSpec);
            int height = pacemaker.getMeasuredHeight();
            if (chip instanceof RegularChipView) {
                RegularChipView rcv = (RegularChipView)chip;
                // This branch falls through to super.onMeasure below, so the height is set before
                // the children are measured.
                rcv.setPacemakerHeight(height);
            } else {
                if (chip instanceof AccountChipView) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // set a measured height if the super call did not
                    if (chip.getMeasuredHeight() == 0) {
                        // Example: a pacemaker measured at 48 px makes the chip measure exactly 48
                        // px high, keeping the container's width spec.
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                        chip.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
