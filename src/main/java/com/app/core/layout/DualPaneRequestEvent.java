package com.app.core.layout;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the pane activities to rebuild their layout, e.g. after a display setting changed. It is
 * posted sticky, so an activity that is not running receives it once it registers again; the
 * subscriber removes it.
 */
public class DualPaneRequestEvent {

    public static void post() {
        EventBus.getDefault().postSticky(new DualPaneRequestEvent());
    }
}
