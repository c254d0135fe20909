/*
 * Serializable token for one Tasker request holding a random UUID, its creation time in
 * milliseconds, and a done flag that markDone sets and nothing clears.
 */
package com.onegravity.k10.util.tasker;

import java.io.Serializable;
import java.util.UUID;

public class TaskerRequest implements Serializable {

    private static final long serialVersionUID = -5516464521060331951L;

    private static final long MAX_LIFETIME = 30000;
            
    public final static String CLASS_NAME = TaskerRequest.class.getCanonicalName();
    
    private final String uuid = UUID.randomUUID().toString();
    
    private final long createdAt = System.currentTimeMillis();
    
    private boolean done = false;

    public final String getUuid() {
        return uuid;
    }
    
    public final boolean isExpired() {
        // The comparison is strict: exactly 30000 ms after creation the request is still live, and
        // at 30001 ms it is expired.
        return (System.currentTimeMillis() - createdAt) > MAX_LIFETIME;
    }
    
    public final boolean isDone() {
        return done;
    }
    
    public final void markDone() {
        done = true;
    }
}
