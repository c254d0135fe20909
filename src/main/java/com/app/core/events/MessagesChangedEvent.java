package com.app.core.events;

/**
 * Posted when the pending flag or unread states or the changed messages of an account changed
 * (AccountMessageCache), so that lists showing them redraw.
 */
public class MessagesChangedEvent {

    public static MessagesChangedEvent create() {
        return new MessagesChangedEvent();
    }
}
