package com.common.lib.events;

/**
 * Asks the activity to refresh the items of its running action mode (e.g. after the selection's
 * state changed).
 */
public class ActionModeInvalidateEvent {
}
