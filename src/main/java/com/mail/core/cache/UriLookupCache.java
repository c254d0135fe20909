/*
 * Lazily creates one shared cache mapping string identifiers to Uris. The static lookup goes
 * through getInstance and passes Uri.EMPTY as the second argument to get.
 */
package com.mail.core.cache;

import android.net.Uri;

/**
 * UriLookupCache that caches unique identifiers (key) and their Uris (value)
 *
 */
public final class UriLookupCache extends ResourceCache<String, Uri> {

    private static UriLookupCache instance;

    public static synchronized UriLookupCache getInstance() {
        if (instance == null) {
            instance = new UriLookupCache();
        }
        return instance;
    }

    public static Uri lookup(String key) {
        return getInstance().get(key, Uri.EMPTY);
    }

    private UriLookupCache() {
        super(600000, 100);
    }
}
