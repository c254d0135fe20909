package com.app.core.events;

/**
 * Posted when Tasker queries the plug-in with the key of a pending request, so the request can be
 * marked as done.
 */
public class QueryRequestEvent {

    private final String requestUuid;

    public QueryRequestEvent(String requestUuid) {
        this.requestUuid = requestUuid;
    }

    public String getRequestUuid() {
        return requestUuid;
    }
}
