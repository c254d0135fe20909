/*
 * Replaces the layout of the pull-to-refresh library (uk.co.senab.actionbarpulltorefresh), which no
 * registry serves. Only what the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A layout whose pullable children, scrolled to their top, can be pulled down. A pull longer than
 * a third of the layout's height starts a refresh: the listener is told, and the layout counts as
 * refreshing until setRefreshing(false).
 */
public class PullToRefreshLayout extends FrameLayout {

    private View[] pullableViews = new View[0];
    private OnRefreshListener listener;

    private boolean refreshing;
    private boolean pulling;
    private float startY;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(View[] pullableViews, OnRefreshListener listener) {
        this.pullableViews = pullableViews == null ? new View[0] : pullableViews;
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - startY > touchSlop && isPullable()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!pulling) {
            // No child took the touch (e.g. the empty text of an empty list): the layout keeps the
            // gesture itself while a pull may start, and starts it on a move down.
            if (!isEnabled() || refreshing || !isPullable()) {
                return super.onTouchEvent(event);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                onInterceptTouchEvent(event);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            pulling = false;
            if (event.getY() - startY > getHeight() / 3f) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        }
        return true;
    }

    /**
     * A pull starts while a visible pullable child is at its top (cannot scroll up any more).
     */
    private boolean isPullable() {
        for (View view : pullableViews) {
            if (view != null && view.getVisibility() == VISIBLE && !view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
