package com.common.base.events;

/**
 * Posted by a settings screen that wants another settings screen (named by its preference key)
 * shown in its place.
 */
public class FragmentChangedEvent {

    private final String key;

    public FragmentChangedEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
