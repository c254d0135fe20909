package com.mail.core.cache;

import android.os.SystemClock;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the in-memory caches: a bounded LRU map whose entries expire after a fixed time.
 * <p>
 * get(key, defaultValue) returns null for a key that is not cached (or whose entry expired) and
 * stores the default value under it, so the first caller does the lookup and later callers get the
 * default as a "looked up, nothing found" marker until the entry expires or a real value is put.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class ResourceCache<K, V> {

    /**
     * Milliseconds an entry stays valid after it was put.
     */
    private final long timeout;

    private final CacheMap cache;

    /**
     * @param timeout milliseconds an entry stays valid, e.g. 600000 for ten minutes
     * @param maxSize bound handed to {@link #createCache(int)}, by default the number of entries
     */
    protected ResourceCache(long timeout, int maxSize) {
        this.timeout = timeout;
        this.cache = createCache(maxSize);
    }

    /**
     * Builds the map that holds the entries. The default map counts entries; subclasses return a
     * map with their own {@link CacheMap#sizeOf(Object, Object)}. Called from the constructor.
     */
    protected CacheMap createCache(int maxSize) {
        return new CacheMap(maxSize);
    }

    /**
     * Returns the cached value, or null when the key is not cached (or expired). In that case the
     * default value (if not null) is stored under the key as a marker.
     */
    @SuppressWarnings("unchecked")
    public final synchronized V get(K key, V defaultValue) {
        if (key == null) {
            return null;
        }
        Object value = cache.get(key);
        if (value != null && cache.isExpired(key)) {
            cache.remove(key);
            value = null;
        }
        if (value == null) {
            if (defaultValue != null) {
                put(key, defaultValue);
            }
            return null;
        }
        return (V) value;
    }

    public final synchronized void put(K key, V value) {
        if (key != null && value != null) {
            cache.put(key, value);
            cache.touch(key);
        }
    }

    public final synchronized void clear() {
        cache.evictAll();
    }

    /**
     * The LRU map behind the cache. It keeps the time each entry was put so expired entries can be
     * dropped on access.
     */
    public class CacheMap extends LruCache<Object, Object> {

        private final Map<Object, Long> putTimes = new HashMap<Object, Long>();

        public CacheMap(int maxSize) {
            super(maxSize);
        }

        /**
         * Size of one entry in the unit of maxSize; one per entry by default.
         */
        @Override
        protected int sizeOf(Object key, Object value) {
            return 1;
        }

        @Override
        protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            // A replaced entry gets its new time in touch, a removed or evicted one loses it.
            if (newValue == null) {
                synchronized (putTimes) {
                    putTimes.remove(key);
                }
            }
        }

        final void touch(Object key) {
            synchronized (putTimes) {
                putTimes.put(key, SystemClock.elapsedRealtime());
            }
        }

        final boolean isExpired(Object key) {
            Long time;
            synchronized (putTimes) {
                time = putTimes.get(key);
            }
            return time == null || SystemClock.elapsedRealtime() - time > timeout;
        }
    }
}
