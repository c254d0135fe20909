package com.onegravity.k10.activity.message;

import com.mail.core.local.EventContext;

/**
 * The selection of the message panes.
 */
public final class MessageSelection {

    private MessageSelection() {
    }

    /**
     * Host of the message panes: gives the message shown in the message pane (null if none).
     */
    public interface SelectionListener {

        EventContext getAccountSettingsProvider();
    }
}
