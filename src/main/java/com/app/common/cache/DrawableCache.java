package com.app.common.cache;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The drawables (e.g. attachment icons) the app has made, by a key, the most recently used ones
 * kept.
 */
public final class DrawableCache {

    private static final DrawableCache instance = new DrawableCache();

    private final LruCache<String, Drawable> cache = new LruCache<String, Drawable>(100);

    public static DrawableCache getInstance() {
        return instance;
    }

    /**
     * @return the drawable of the key, or defaultDrawable if there is none
     */
    public Drawable get(String key, Drawable defaultDrawable) {
        Drawable drawable = cache.get(key);
        return drawable != null ? drawable : defaultDrawable;
    }

    public void put(String key, Drawable drawable) {
        cache.put(key, drawable);
    }
}
