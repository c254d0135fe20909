package com.k10.core.events;

import android.view.View;

/**
 * Posted by a list fragment to switch the pull-to-refresh of its content view on or off, e.g. off
 * while an action mode is shown. Switching it off or on also ends a running refresh indicator.
 */
public class RefreshLayoutEvent {

    private final View view;
    private final boolean enabled;

    public RefreshLayoutEvent(View view, boolean enabled) {
        this.view = view;
        this.enabled = enabled;
    }

    public View getView() {
        return view;
    }

    /**
     * The refresh indicator is never started by this event; a refresh shows through
     * RefreshStateEvent.
     */
    public boolean isRefreshing() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
