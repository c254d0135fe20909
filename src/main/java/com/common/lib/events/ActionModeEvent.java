package com.common.lib.events;

import android.support.v7.view.ActionMode;

/**
 * Posted by a list fragment when its selection changes. It names the fragment (group id, the
 * fragment's id), the number of selected items and the callback that fills the action mode. A
 * count of 0 ends the fragment's action mode.
 */
public class ActionModeEvent {

    private final int groupId;
    private final int count;
    private final ActionMode.Callback callback;

    public ActionModeEvent(int groupId, int count, ActionMode.Callback callback) {
        this.groupId = groupId;
        this.count = count;
        this.callback = callback;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getCount() {
        return count;
    }

    public ActionMode.Callback getCallback() {
        return callback;
    }

    /**
     * True while at least one item is selected, so the action mode should show.
     */
    public boolean isActive() {
        return count > 0;
    }
}
