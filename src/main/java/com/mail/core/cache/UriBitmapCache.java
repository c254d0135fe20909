/*
 * Lazily creates one shared cache of bitmaps keyed by Uri whose backing map is bounded by total
 * bitmap bytes instead of entry count. getInstance stores the app's memory class in a static field
 * before building the instance. That field is therefore set whenever createCache sizes the map for
 * this instance.
 */
package com.mail.core.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Cache for bitmaps keyed by their {@link Uri}, bounded by the bitmaps' byte size.
 */
public final class UriBitmapCache extends ResourceCache<Uri, Bitmap> {

    private static UriBitmapCache instance;

    private static int memoryClass;

    /**
     * Synchronized so that concurrent first callers create a single instance and read the memory
     * class once.
     */
    public static synchronized UriBitmapCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = am.getMemoryClass();
            instance = new UriBitmapCache();
        }
        return instance;
    }

    private UriBitmapCache() {
        super(300000, 50);
    }

    @Override
    protected final ResourceCache<Uri, Bitmap>.CacheMap createCache(int maxSize) {
        // limit the bitmap cache size to 1/16 of the app's memory class
        int sizeInBytes = 1024 * 1024 * memoryClass / 16;
        return new ByteSizedCache(sizeInBytes);
    }

    private final class ByteSizedCache extends ResourceCache<Uri, Bitmap>.CacheMap {

        public ByteSizedCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected final int sizeOf(Object key, Object value) {
            // Each entry weighs its bitmap's byte count, so the map's limit is measured in bytes.
            return ((Bitmap) value).getByteCount();
        }
    }
}
