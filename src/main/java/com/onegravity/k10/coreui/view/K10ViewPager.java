package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class K10ViewPager extends ViewPager {

    public K10ViewPager(Context context) {
        super(context);
        initScroller();
    }

    public K10ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * Scroller that scales every startScroll duration by scrollFactor; for example, 250 ms with a
     * factor of 2.0 becomes 500 ms, and the int cast truncates any fraction.
     */
    private static final class DurationScroller extends Scroller {

        private double scrollFactor = 1;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public final void setScrollFactor(double scrollFactor) {
            this.scrollFactor = scrollFactor;
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }

    private DurationScroller scroller = null;

    // replaces the ViewPager's private scroller so the scroll duration can be scaled
    private void initScroller() {
        try {
            Field mScroller;
            // This depends on ViewPager's private fields mScroller and sInterpolator. If either is
            // missing, the exception is swallowed, scroller stays null, and
            // setScrollDurationFactor does nothing.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator;
            sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            // ViewPager's own static interpolator is reused so that only the duration changes.
            scroller = new DurationScroller(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);
        } catch (Exception e) { // NOSONAR
            // ignore...
        }
    }

    /**
     * Set the factor by which the duration of sliding animation will change while swiping - allows to
     * make the animation slower (factor > 1) or faster (factor < 1). By default, the factor
     * is 1, i.e. the animation speed is the same as Android's default.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.setScrollFactor(scrollFactor);
        }
    }

}
