package com.common.core.event;

/**
 * Asks the message panes to show the message list again.
 */
public class RefreshEvent {
}
