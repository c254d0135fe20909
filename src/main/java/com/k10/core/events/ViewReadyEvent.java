package com.k10.core.events;

import android.view.View;

/**
 * Posted by a list fragment once its content view exists, so the activity can set up
 * pull-to-refresh on it.
 */
public class ViewReadyEvent {

    private final View view;

    public ViewReadyEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
