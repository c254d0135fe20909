package com.k10.core.cache;

import android.graphics.Bitmap;

import com.mail.core.cache.ResourceCache;

/**
 * Caches contact photos (value) by e-mail address (key). Entries expire after five minutes.
 */
public final class ContactPhotoCache extends ResourceCache<String, Bitmap> {

    private static ContactPhotoCache instance;

    public static synchronized ContactPhotoCache getInstance() {
        if (instance == null) {
            instance = new ContactPhotoCache();
        }
        return instance;
    }

    private ContactPhotoCache() {
        super(300000, 50);
    }
}
