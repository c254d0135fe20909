package com.a.a.cache;

import com.mail.core.stats.FolderStats;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;

import java.util.List;

/**
 * Static entry point to the three per-account caches. getMessages and getStats are instance
 * methods, so they are called through the instances.
 */
public final class CacheManager {

    private static ItemCache itemCache = new ItemCache();
    private static MessageListCache messageCache = new MessageListCache();
    private static FolderStatsCache statsCache = new FolderStatsCache();

    /**
     * Refresh an item in the cache: it is dropped from the item and stats
     * caches and updated in the cached list.
     * 
     * @param id
     *            Item id to refresh
     */
    public static void refreshItem(LocalStore store, long id) {
        ItemCache.removeItem(store, id);
        MessageListCache.updateMessage(store, id);
        // The item id is also used as the stats folder id. That folder's counts reload on the next
        // getStats with create.
        FolderStatsCache.removeStats(store, id);
    }

    public static void addMessage(LocalStore s, LocalFolder item) {
        // The two init calls only ensure class loading. Only the cached list changes, and only if
        // it is already loaded.
        ItemCache.init();
        MessageListCache.addMessage(s, item);
        FolderStatsCache.init();
    }

    /**
     * Remove an item from the cache and update any lists.
     * 
     * @param id
     *            Item id to remove
     */
    public static void removeItem(LocalStore store, long id) {
        // Remove all versions of this item from the cache.
        ItemCache.removeItem(store, id);
        MessageListCache.removeMessage(store, id);
        // Drops the stats entry keyed by the same id.
        FolderStatsCache.removeStatsForFolder(store, id);
    }

    /**
     * Remove all cached data of a store.
     */
    public static void clearAccount(LocalStore store) {
        ItemCache.clearAccount(store);
        MessageListCache.clearAccount(store);
        FolderStatsCache.clearAccount(store);
    }

    /**
     * Returns the item list of the store, loading it if it is not cached.
     */
    public static List<LocalFolder> getMessages(LocalStore store) {
        // Returns a copy. Changing it does not affect the cache.
        return messageCache.getMessages(store);
    }

    /**
     * Returns the item with the given id, creating it if it is not cached.
     * 
     * @param id
     *            Item id to retrieve
     * @return cached or newly created LocalFolder item
     */
    public static LocalFolder getItem(LocalStore store, long id) {
        // Never returns null. A missing id creates and caches a new LocalFolder.
        return ItemCache.getItemById(store, id);
    }

    /**
     * Retrieve an item from the cache if it is already loaded and available.
     * 
     * @param key
     *            Item key to retrieve
     * @param create
     *            if <code>true</code> and the item was not found, a new item
     *            with the given key is created.
     * @return cached LocalFolder item, or null
     */
    public static LocalFolder findItem(LocalStore store, String key, boolean create) {
        // Returns null when the key is not cached and create is false.
        return ItemCache.getItemByKey(store, key, create);
    }

    /**
     * Retrieve item stats
     */
    public static FolderStats getStats(LocalStore store, long folderId, boolean create) {
        // May return null when create is false.
        return statsCache.getStats(store, folderId, create);
    }

}
