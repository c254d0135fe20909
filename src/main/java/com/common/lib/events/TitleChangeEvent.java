package com.common.lib.events;

/**
 * The title and subtitle a pane shows changed. The view id names the pane; only the pane in
 * charge of the action bar may change its title.
 */
public class TitleChangeEvent {

    private final int viewId;
    private final String title;
    private final String subtitle;

    public TitleChangeEvent(int viewId, String title, String subtitle) {
        this.viewId = viewId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getViewId() {
        return viewId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
