package com.k10.core.event;

/**
 * Posted by a pane fragment when its refresh starts or ends, so the activity can start or stop
 * the refresh animation. The view id is the fragment's id.
 */
public class RefreshStateEvent {

    private final int viewId;
    private final boolean refreshing;

    public RefreshStateEvent(int viewId, boolean refreshing) {
        this.viewId = viewId;
        this.refreshing = refreshing;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
