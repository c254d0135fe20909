/*
 * Lays out two adjacent frames out of four, side by side or stacked depending on the subclass's
 * split direction, with a draggable separator between them and an optional drawer handle that
 * fades in and out. setVisibility picks which pair is primary and secondary and which separator is
 * active, and onMeasure then divides the space along the split axis by paneRatio. Touches near the
 * active separator or the drawer are intercepted and fed to a GestureDetector, whose callbacks and
 * a Scroller-driven fling move the separator through updatePosition. updatePosition recomputes
 * paneRatio, stores it for the current orientation and reports both ratios to a listener taken
 * from the Context. Both orientation ratios survive instance-state saving.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.free.R;

/**
 * Shows two adjacent panes out of four, separated by a draggable separator, with an optional drawer handle.
 */
public abstract class QuadPaneLayout extends LinearLayout {

    /**
     * Saved state carrying the portrait and landscape ratios on top of the superclass state, so a
     * user's resize survives recreation.
     */
    public static class QuadPaneLayoutState extends View.BaseSavedState {
        /**
         * Lets the framework rebuild the state from a Parcel through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<QuadPaneLayoutState> CREATOR = new Parcelable.Creator<QuadPaneLayoutState>() {
            public QuadPaneLayoutState createFromParcel(Parcel in) {
                return new QuadPaneLayoutState(in);
            }

            public QuadPaneLayoutState[] newArray(int size) {
                return new QuadPaneLayoutState[size];
            }
        };
        private float portrait;
        private float landscape;

        public QuadPaneLayoutState(Parcelable superState, float portrait, float landscape) {
            super(superState);
            this.portrait = portrait;
            this.landscape = landscape;
        }

        private QuadPaneLayoutState(Parcel in) {
            super(in);
            this.portrait = in.readFloat();
            this.landscape = in.readFloat();
        }

        /**
         * Fields must be written in the same order the Parcel constructor reads them (portrait,
         * then landscape), or the two ratios come back swapped.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(portrait);
            out.writeFloat(landscape);
        }
    }

    /**
     * Values accepted by setVisibility's pane argument; any other value changes no pane.
     */
    public static final class PaneType {
        /** Panes 1 and 2 */
        public static final int FIRST = 1;
        /** Panes 2 and 3 */
        public static final int SECOND = 2;
        /** Panes 3 and 4 */
        public static final int THIRD = 3;
    }

    /**
     * Implemented by the hosting Context; when it is not, no drawer is used, drag on a hidden
     * first pane ends at once and no resize is reported.
     */
    public interface QuadPaneListener {
        /** @return true if the drawer handle is used */
        boolean hasDrawer();

        /** @return true if the user may drag the divider, resizing the panes */
        boolean isDragEnabled();

        /** @return true if the drag should end once the first pane is fully collapsed */
        boolean shouldAutoHide();

        /**
         * Notification to the listener that the panes were resized by the user.
         */
        void onPanesResized(float portraitRatio, float landscapeRatio);
    }

    /** Default ratio of the leading pane */
    public static float defaultRatio = 0.33333334f;

    /** Minimum position of the separator when there is no drawer */
    protected transient float minSize = 40;

    /** How close we allow the resize handle to get to the edge */
    protected transient float edgeMargin = 40;

    /**
     * Thickness of the active separator when not pressed, multiplied by the screen density in
     * init.
     */
    protected transient float collapsedSeparatorSize = 4;

    /**
     * Thickness of the active separator while pressed, so the handle grows under the finger; also
     * density-scaled.
     */
    protected transient float expandedSeparatorSize = 7;

    /**
     * Extra touch slop added across the split axis around the separator and drawer edge strip.
     */
    protected transient float touchWidth = 18;

    /**
     * Extra touch slop added along the separator's length.
     */
    protected transient float touchHeight = 4;
    /**
     * Controls the resize and fling gestures
     */
    private transient GestureDetector gestureDetector;
    /**
     * Drives fling animation of the separator; each onDraw pulls the next position from it.
     */
    private transient Scroller scroller;
    /**
     * Captured once at construction, so orientation is judged from that moment; decides which of
     * the two stored ratios paneRatio reads and writes.
     */
    private transient ActivityHelper.ScreenSize sizeClass;
    /**
     * Set when the context implements QuadPaneListener
     */
    private transient QuadPaneListener listener;
    /**
     * Looked up by id in onFinishInflate; every method that reads them assumes inflation has
     * finished.
     */
    private transient FrameLayout pane1Frame;
    private transient FrameLayout pane2Frame;
    private transient FrameLayout pane3Frame;
    private transient FrameLayout pane4Frame;
    private transient View separator1;
    private transient View separator2;
    private transient View separator3;
    /**
     * Internal info about which separator is active
     **/
    protected transient View activeSeparator;
    /**
     * View used as the drawer handle
     */
    protected transient View drawer;
    /**
     * Use this to lock layout calculations
     */
    protected final transient Object lock = new Object();
    /**
     * The ratio of the space given to the first pane
     */
    protected transient float paneRatio = defaultRatio;
    /**
     * The leading and trailing frames of the currently shown pair; onMeasure sizes only these two.
     */
    protected transient FrameLayout primaryPane;
    protected transient FrameLayout secondaryPane;
    /**
     * True from the gesture's down event until an up or cancel ends the drag.
     */
    private transient boolean pressed;
    /**
     * Distance from the grab point to the drawer's leading edge, subtracted from drag positions so
     * the handle does not jump under the finger; zero when the separator itself was grabbed.
     */
    private transient float touchOffset;
    /**
     * Kept so a pending fade can be cancelled before a new one starts, avoiding competing alpha
     * animations.
     */
    private transient ViewPropertyAnimator drawerAnimator;
    /**
     * Per-orientation ratios; paneRatio is loaded from the one matching sizeClass.
     */
    private float portraitRatio = defaultRatio;
    private float landscapeRatio = defaultRatio;
    /**
     * Latch to prevent multiple requestLayout calls
     */
    protected transient boolean layoutRequested;

    public QuadPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public QuadPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public QuadPaneLayout(Context context) {
        super(context);

        init(context);
    }

    /**
     * Stops any fling first so it cannot keep moving the separator of the previous pair. For
     * example, THIRD with (true, true) shows frames 3 and 4 and separator 3 only.
     */
    public void setVisibility(int pane, boolean firstPaneVisible, boolean secondPaneVisible) {
        scroller.forceFinished(true);

        // Show the correct panes
        switch (pane) {
            // Enable first pane
            case PaneType.FIRST:
                primaryPane = pane1Frame;
                secondaryPane = pane2Frame;
                activeSeparator = separator1;
                applyPaneVisibility(firstPaneVisible, secondPaneVisible, false, false);
                break;

            // Enable second pane
            case PaneType.SECOND:
                primaryPane = pane2Frame;
                secondaryPane = pane3Frame;
                activeSeparator = separator2;
                applyPaneVisibility(false, firstPaneVisible, secondPaneVisible, false);
                break;

            // Enable third pane
            case PaneType.THIRD:
                primaryPane = pane3Frame;
                secondaryPane = pane4Frame;
                activeSeparator = separator3;
                applyPaneVisibility(false, false, firstPaneVisible, secondPaneVisible);
                break;
        }

        // Adjust the drawer handle visibility
        boolean hasDrawer = isDrawerEnabled();
        // The handle is shown when the leading pane is hidden (so the user can pull it back) or
        // while dragging.
        boolean autoHide = !isFirstPaneVisible() || pressed;
        if (hasDrawer && autoHide) {
            showHandle();
        } else {
            drawer.setVisibility(GONE);
        }

        // Restore the default ratio if the split panes were fully collapsed
        if (isSplit() && paneRatio == 0) {
            if (sizeClass.isPortrait()) {
                portraitRatio = defaultRatio;
                paneRatio = portraitRatio;
            } else {
                landscapeRatio = defaultRatio;
                paneRatio = landscapeRatio;
            }
        }
    }

    private void applyPaneVisibility(boolean show1, boolean show2, boolean show3, boolean show4) {
        pane1Frame.setVisibility(show1 ? VISIBLE : GONE);
        pane2Frame.setVisibility(show2 ? VISIBLE : GONE);
        pane3Frame.setVisibility(show3 ? VISIBLE : GONE);
        pane4Frame.setVisibility(show4 ? VISIBLE : GONE);

        // A separator appears only between two visible neighbours, so a single visible frame gets
        // none.
        separator1.setVisibility((show1 && show2) ? VISIBLE : GONE);
        separator2.setVisibility((show2 && show3) ? VISIBLE : GONE);
        separator3.setVisibility((show3 && show4) ? VISIBLE : GONE);
    }

    /**
     * Sets the sizes for the panes for both orientations.
     *
     * @param portrait  the ratio of the leading pane in portrait mode.
     * @param landscape the ratio of the leading pane in landscape mode.
     */
    public void setPaneSizes(float portrait, float landscape) {
        // Stopped first so a running fling does not overwrite the ratios just set.
        scroller.forceFinished(true);

        portraitRatio = portrait;
        landscapeRatio = landscape;

        paneRatio = sizeClass.isPortrait() ? portraitRatio : landscapeRatio;

        requestLayout();
    }

    /**
     * Density scaling happens here once per instance, turning the dp-like defaults into pixels;
     * e.g. at density 2 a minSize of 40 becomes 80.
     */
    private void init(Context context) {
        float scale = ActivityHelper.getDensity();
        minSize *= scale;
        edgeMargin *= scale;

        collapsedSeparatorSize *= scale;
        expandedSeparatorSize *= scale;

        touchWidth *= scale;
        touchHeight *= scale;

        // Prepare to resize gracefully
        gestureDetector = new GestureDetector(context, gestureListener);

        // Disable long-press since we don't use it anywhere
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        // The layout editor has no real screen, so a fixed size class is used there.
        sizeClass = isInEditMode() ? ActivityHelper.ScreenSize.LARGE_PORTRAIT : ActivityHelper.getScreenSize();

        if (context instanceof QuadPaneListener) {
            listener = (QuadPaneListener) context;
        }

        // Saving only takes place if the view also has an id, per Android's view state rules.
        setSaveEnabled(true);
        // Needed so onDraw runs, since onDraw is where fling steps are applied.
        setWillNotDraw(false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the two orientation ratios are kept; paneRatio is rederived from them on restore.
        QuadPaneLayoutState ss = new QuadPaneLayoutState(superState, portraitRatio, landscapeRatio);
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not of this type is handed straight to the superclass.
        if (state instanceof QuadPaneLayoutState) {
            QuadPaneLayoutState ss = (QuadPaneLayoutState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            portraitRatio = ss.portrait;
            landscapeRatio = ss.landscape;

            // Picks the ratio for the orientation this instance was created in.
            paneRatio = sizeClass.isPortrait() ? portraitRatio : landscapeRatio;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pane1Frame = (FrameLayout) findViewById(R.id.fragment1);
        pane2Frame = (FrameLayout) findViewById(R.id.fragment2);
        pane3Frame = (FrameLayout) findViewById(R.id.fragment3);
        // Starts with the first pair and first separator active until setVisibility says
        // otherwise.
        pane4Frame = (FrameLayout) findViewById(R.id.fragment4_container);

        primaryPane = pane1Frame;
        secondaryPane = pane2Frame;

        separator1 = findViewById(R.id.separator1);
        separator2 = findViewById(R.id.separator2);
        separator3 = findViewById(R.id.separator3);

        activeSeparator = separator1;
        drawer = findViewById(R.id.drawer);
    }

    /**
     * Chooses the split axis: true puts panes side by side and drags along x, false stacks them
     * and drags along y.
     */
    protected abstract boolean isVerticalSplit();

    @Override
    protected void onMeasure(int wspec, int hspec) {
        // Shares the lock with updatePosition so paneRatio and the pane pair are not changed
        // mid-measure.
        synchronized (lock) {
            int widthSize = MeasureSpec.getSize(wspec);
            int heightSize = MeasureSpec.getSize(hspec);

            boolean firstIsVisible = isFirstPaneVisible();
            boolean secondIsVisible = isSecondPaneVisible();

            // Use expanded resize handle while pressed
            activeSeparator.setSelected(pressed);

            // Rounded separator thickness; the separator may measure smaller because it gets an
            // AT_MOST spec.
            int desiredDimension = Math.round(pressed ? expandedSeparatorSize : collapsedSeparatorSize);

            int sepSize = 0;
            // Without a split no separator is measured and sepSize stays 0, so one pane takes the
            // whole space.
            if (isSplit()) {
                if (isVerticalSplit()) {
                    activeSeparator.measure(
                        MeasureSpec.makeMeasureSpec(desiredDimension, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                    sepSize = activeSeparator.getMeasuredWidth();
                } else {
                    activeSeparator.measure(
                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(desiredDimension, MeasureSpec.AT_MOST));
                    sepSize = activeSeparator.getMeasuredHeight();
                }
            }

            int size1 = 0;
            if (firstIsVisible) {
                if (isVerticalSplit()) {
                    // Worked example: width 1000, sepSize 4, ratio 0.33333334 gives round(996 *
                    // 0.3333) = 332 for the leading pane; with no second pane it gets all 996.
                    int idealWidth = secondIsVisible ? Math.round((widthSize - sepSize) * paneRatio) : widthSize - sepSize;
                    primaryPane.measure(
                        MeasureSpec.makeMeasureSpec(idealWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                    size1 = primaryPane.getMeasuredWidth();
                } else {
                    int idealHeight = secondIsVisible ? Math.round((heightSize - sepSize) * paneRatio) : heightSize - sepSize;
                    primaryPane.measure(
                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(idealHeight, MeasureSpec.EXACTLY));
                    size1 = primaryPane.getMeasuredHeight();
                }
            }

            int size2 = 0;
            if (secondIsVisible) {
                if (isVerticalSplit()) {
                    // The trailing pane takes the remainder, 1000 - 4 - 332 = 664 in the example,
                    // so the three parts add up to the full width.
                    secondaryPane.measure(
                        MeasureSpec.makeMeasureSpec(widthSize - sepSize - size1, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                    size2 = secondaryPane.getMeasuredWidth();
                } else {
                    secondaryPane.measure(
                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize - sepSize - size1, MeasureSpec.EXACTLY));
                    size2 = secondaryPane.getMeasuredHeight();
                }

                // Update the drawer handle
                drawer.setSelected(pressed);
            }
            // The measured size along the split axis is the sum of the parts, so with both panes
            // gone it is 0.
            int width = 0, height = 0;
            if (isVerticalSplit()) {
                width = size1 + size2 + sepSize;
                height = heightSize;
            } else {
                width = widthSize;
                height = size1 + size2 + sepSize;
            }

            setMeasuredDimension(width, height);

            // Releases the latch set by requestLayoutOnce so the next resize can request layout
            // again.
            layoutRequested = false;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // Move to next value if the fling is still in progress
        if ((!scroller.isFinished()) && isSplit()) {
            scroller.computeScrollOffset();
            updatePosition(isVerticalSplit() ? scroller.getCurrX() : scroller.getCurrY(), true, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercept = false;
        int action = e.getAction() & MotionEvent.ACTION_MASK;

        // Only a new touch that is not already part of a drag is checked; later events of an
        // intercepted gesture go to onTouchEvent.
        if (!pressed && action == MotionEvent.ACTION_DOWN) {
            RectF handle = null;
            int x = 0;
            int y = 0;

            // Need to look wider than the actual handle to make selection more reliable
            float widthPadding = (isVerticalSplit() ? touchWidth : touchHeight);
            float heightPadding = (isVerticalSplit() ? touchHeight : touchWidth);

            // The visible drawer handle takes priority over the separator; a hit there intercepts
            // with the grab offset kept.
            if (drawer.getVisibility() == VISIBLE) {
                x = (int) e.getRawX();
                y = (int) e.getRawY();

                int[] pos = new int[2];
                drawer.getLocationInWindow(pos);
                handle = new RectF(
                    pos[0],
                    pos[1],
                    pos[0] + drawer.getWidth(),
                    pos[1] + drawer.getHeight());
                touchOffset = isVerticalSplit() ? (x - pos[0]) : (y - pos[1]);
                if (handle.contains(x, y)) {
                    return true;
                }
            }

            // When split, the hit area is the active separator's window rectangle grown by the
            // padding on each side.
            if (isSplit()) {
                x = (int) e.getRawX();
                y = (int) e.getRawY();

                int[] pos = new int[2];
                activeSeparator.getLocationInWindow(pos);
                handle = new RectF(
                    pos[0] - widthPadding,
                    pos[1] - heightPadding,
                    widthPadding + pos[0] + activeSeparator.getWidth(),
                    heightPadding + pos[1] + activeSeparator.getHeight());
            } else if (!isFirstPaneVisible() && isDrawerEnabled()) {
                x = (int) e.getX();
                y = (int) e.getY();

                if (isVerticalSplit()) {
                    handle = new RectF(
                        getLeft() - widthPadding,
                        getTop() - heightPadding,
                        widthPadding + getLeft(),
                        heightPadding + getBottom());
                } else {
                    handle = new RectF(
                        getLeft() - widthPadding,
                        getTop() - heightPadding,
                        widthPadding + getRight(),
                        heightPadding + getTop());
                }
            }

            // A separator or edge-strip hit drags from the exact finger position, so the offset is
            // cleared.
            if (handle != null && handle.contains(x, y)) {
                touchOffset = 0;
                intercept = true;
            }
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event first, so its onDown, scroll and fling callbacks move the
        // separator.
        boolean result = gestureDetector.onTouchEvent(e);

        int action = e.getAction() & MotionEvent.ACTION_MASK;
        boolean pointerUp =
                action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL;

        // Any lifted pointer or cancel ends the drag and the event is always consumed.
        if (pointerUp) {
            onDragEnd();
            result = true;
        }

        return result;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e) {
            // A fresh press stops any fling, marks the drag, shows the handle and requests a
            // remeasure so the separator expands.
            if (!isDragging()) {
                scroller.forceFinished(true);
                pressed = true;
                showHandle();
                requestLayoutOnce();
            }

            // With the leading pane hidden the press position becomes the new separator position
            // at once, without requesting layout or auto-hiding; if dragging is not allowed the
            // drag is ended immediately.
            if (!isFirstPaneVisible()) {
                if (listener != null && listener.isDragEnabled()) {
                    updatePosition(isVerticalSplit() ? e.getX() : e.getY(), false, false);
                } else {
                    onDragEnd();
                }
            }

            // Returning false here makes the view decline the gesture, so no further events of it
            // arrive.
            return isDragging();
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        // Moves the separator to the pressed point once the press is held, without the auto-hide
        // check.
        public void onShowPress(MotionEvent e) {
            updatePosition(isVerticalSplit() ? e.getX() : e.getY(), true, false);
        }

        public boolean onScroll(MotionEvent oldEvent, MotionEvent e, float x, float y) {
            // Follows the finger; auto-hide is only considered when the x scroll distance is
            // negative.
            updatePosition(isVerticalSplit() ? e.getX() : e.getY(), true, x < 0);
            return true;
        }

        public boolean onFling(MotionEvent oldEvent, MotionEvent e, float velocityX, float velocityY) {
            if (isVerticalSplit()) {
                // Flings slower than 20 pixels per second along the split axis, or with no split,
                // are ignored.
                if (Math.abs(velocityX) > 20 && isSplit()) {
                    scroller.forceFinished(true);
                    // Starts from the separator's current pixel position (width * paneRatio),
                    // damps the velocity by 1.2 and keeps the end between 0 and width minus
                    // edgeMargin.
                    scroller.fling(
                        (int) (getWidth() * paneRatio),
                        0,
                        (int) (velocityX / 1.2f),
                        (int) (velocityY / 1.2f),
                        0, (int) (getWidth() - edgeMargin), 0, getHeight());
                    // The first step is applied here; onDraw carries on from there.
                    if (!scroller.isFinished()) {
                        scroller.computeScrollOffset();
                        updatePosition(scroller.getCurrX(), true, true);
                    }
                }
            } else {
                if (Math.abs(velocityY) > 20 && isSplit()) {
                    scroller.forceFinished(true);
                    scroller.fling(
                        0,
                        (int) (getHeight() * paneRatio),
                        (int) (velocityX / 1.2f),
                        (int) (velocityY / 1.2f),
                        0, getWidth(), 0, (int) (getHeight() - edgeMargin));
                    if (!scroller.isFinished()) {
                        scroller.computeScrollOffset();
                        updatePosition(scroller.getCurrY(), true, true);
                    }
                }

            }

            return true;
        }
    };

    /**
     * True only when both panes of the current pair are shown, which is when a separator exists to
     * drag.
     */
    protected final boolean isSplit() {
        return isFirstPaneVisible() && isSecondPaneVisible();
    }

    protected final boolean isFirstPaneVisible() {
        // INVISIBLE still counts as visible; only GONE hides a pane.
        return primaryPane.getVisibility() != GONE;
    }

    private boolean isSecondPaneVisible() {
        return secondaryPane.getVisibility() != GONE;
    }

    /**
     * Updates the first pane's size within the allowed bounds, based on the available space and the size of the
     * separator.
     *
     * @param pos       the new suggested size of the first pane.
     * @param doRequest flag indicating whether a layout should be requested.
     * @param doHide    flag indicating whether the drag should end if the first pane is fully collapsed.
     */
    private void updatePosition(float pos, boolean doRequest, boolean doHide) {
        synchronized (lock) {
            // With a drawer the leading pane may shrink to nothing; without one it keeps at least
            // minSize.
            float minPos = isDrawerEnabled() ? 0 : minSize;

            float space = isVerticalSplit() ? getWidth() : getHeight();

            // Worked example with density 1: width 1000, pos 340, touchOffset 0 gives min(340,
            // 960) = 340, then max(340, 40) = 340.
            float clamped = Math.max(
                Math.min(pos - touchOffset, space - edgeMargin),
                minPos
            );

            int handleSize = (isVerticalSplit() ? activeSeparator.getWidth() : activeSeparator.getHeight());

            // The one-pixel step back floors at 0, so a fully collapsed drag yields exactly 0,
            // which both the auto-hide check and setVisibility's ratio reset look for.
            clamped = Math.max(0, clamped - 1);

            // The two clamped terms cancel, leaving clamped divided by space minus the separator;
            // in the example 339 / (1000 - 4) gives about 0.3404, the share onMeasure later
            // applies to the space left after the separator.
            paneRatio = clamped / (space - clamped - handleSize + clamped);

            if (sizeClass.isPortrait()) {
                portraitRatio = paneRatio;
            } else {
                landscapeRatio = paneRatio;
            }

            // Notify the listener
            if (listener != null) {
                listener.onPanesResized(portraitRatio, landscapeRatio);
            }

            // Auto-hide ends the drag only on a fully collapsed pane and only if the listener asks
            // for it; otherwise a layout is requested if wanted.
            if (doHide && clamped == 0 && listener != null && listener.shouldAutoHide()) {
                onDragEnd();
            } else if (doRequest) {
                requestLayoutOnce();
            }
        }
    }

    private void onDragEnd() {
        // Clearing pressed before the layout request lets onMeasure shrink the separator back to
        // its collapsed size.
        pressed = false;
        boolean hasDrawer = isDrawerEnabled();
        if (hasDrawer) {
            if (drawerAnimator != null) {
                drawerAnimator.cancel();
            }
            // The handle stays visible for 2.5 s and then fades out over 0.8 s.
            drawerAnimator =
                drawer.animate()
                    .setStartDelay(2500)
                    .setDuration(800)
                    .alpha(0);
        }
        requestLayoutOnce();
    }

    /**
     * Not interested in multiple requests of this method, so just drop any
     * additional calls that happen before the layout is completed.
     */
    private void requestLayoutOnce() {
        // The latch is cleared at the end of onMeasure, so calls made before the next measure are
        // dropped.
        if (!layoutRequested) {
            layoutRequested = true;
            requestLayout();
        }
    }

    /**
     * Needs both a listener and its consent; without a listener there is never a drawer.
     */
    private boolean isDrawerEnabled() {
        return listener != null && listener.hasDrawer();
    }

    protected final boolean isDragging() {
        return pressed;
    }

    /**
     * Makes the handle visible and replaces any running fade: fully opaque within 200 ms while
     * pressed, otherwise a delayed fade-out as in onDragEnd.
     */
    private void showHandle() {
        boolean hasDrawer = isDrawerEnabled();
        if (hasDrawer) {
            drawer.setVisibility(VISIBLE);
            if (drawerAnimator != null) {
                drawerAnimator.cancel();
            }
            if (pressed) {
                drawerAnimator =
                    drawer.animate()
                        .setStartDelay(0)
                        .setDuration(200)
                        .alpha(1);
            } else {
                drawerAnimator =
                    drawer.animate()
                        .setStartDelay(2500)
                        .setDuration(800)
                        .alpha(0);

            }
        }
    }
}
