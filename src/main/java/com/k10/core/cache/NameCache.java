package com.k10.core.cache;

import com.mail.core.cache.ResourceCache;

/**
 * Caches contact display names (value) by e-mail address (key), so the contacts provider is not
 * queried for every list row. Entries expire after ten minutes.
 */
public final class NameCache extends ResourceCache<String, String> {

    private static NameCache instance;

    public static synchronized NameCache getInstance() {
        if (instance == null) {
            instance = new NameCache();
        }
        return instance;
    }

    private NameCache() {
        super(600000, 200);
    }
}
