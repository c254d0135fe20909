package com.k10.core.event;

/**
 * Posted by a pane fragment that wants to show a title and subtitle in the action bar. The view
 * id tells the activity which pane asks; only the pane in charge may change the title.
 */
public class TitleRequestEvent {

    private final int viewId;
    private final String title;
    private final String subtitle;
    private boolean consumed;

    public static TitleRequestEvent create(int viewId, String title, String subtitle) {
        return new TitleRequestEvent(viewId, title, subtitle);
    }

    private TitleRequestEvent(int viewId, String title, String subtitle) {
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

    /**
     * Marks the request as handled by an activity.
     */
    public void consume() {
        consumed = true;
    }
}
