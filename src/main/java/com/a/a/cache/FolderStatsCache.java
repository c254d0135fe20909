package com.a.a.cache;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.k10.mail.message.LocalStoreException;
import com.mail.core.stats.FolderStats;
import com.app.mail.storage.Database;
import com.mail.core.store.LocalStore;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-account cache of folder message counts.
 * 
 */
public final class FolderStatsCache {

    /**
     * Maps account UUID to folder id to stats. Inner maps are created on demand and are never
     * removed, only cleared.
     */
    private static final Map<String, Map<Long, FolderStats>> statsByAccount = new HashMap<String, Map<Long, FolderStats>>();

    /**
     * Without create, this returns null for uncached folders. With create, it always returns a
     * FolderStats, loading from the database first.
     */
    final FolderStats getStats(final LocalStore store, final long folderId, boolean create) {
        // An empty map means no stats are loaded yet, so the stats of all
        // folders are queried at once.
        int folderCount = 0;
        Map<Long, FolderStats> statsMap;
        FolderStats stats;
        synchronized (statsByAccount) {
            statsMap = getStatsMap(store);
            stats = statsMap.get(folderId);
            folderCount = statsMap.size();
        }
        if (create && stats == null) {
            // -1 selects the query for all folders. For example, the first call for folder 7 on an
            // empty map loads every folder that has messages. A later miss for folder 9 queries
            // only folder 9.
            final long queryFolderId = (folderCount == 0) ? -1L : folderId;
            try {
                // This is the same map as statsMap, because inner maps are never removed from
                // statsByAccount.
                final Map<Long, FolderStats> statsMap2 = getStatsMap(store);
                store.getDatabase().execute(false, new Database.Callback() {
					@Override
                    public Object doWork(SQLiteDatabase db) {
                        Cursor cursor = null;
                        try {
                            // SUM(read=0) counts unread rows, because the comparison gives 1 or 0;
                            // reads 0,1,0 give 2. The inner join yields no row for a folder
                            // without counted messages.
                            cursor = db.rawQuery(queryFolderId != -1L ?
                                            "SELECT folders.id, COUNT(*) as total_count, " +
                                            "SUM(read=0) AS unread_count, SUM(flagged) AS flagged_count " +
                                            "FROM folders JOIN messages ON (folders.id=messages.folder_id) " +
                                            "WHERE (empty IS NULL OR empty != 1) AND deleted=0 " +
                                            "AND folders.id=? GROUP BY folders.id" :
                                            "SELECT folders.id, COUNT(*) as total_count, " +
                                            "SUM(read=0) AS unread_count, SUM(flagged) AS flagged_count " +
                                            "FROM folders JOIN messages ON (folders.id=messages.folder_id) " +
                                            "WHERE (empty IS NULL OR empty != 1) AND deleted=0 " +
                                            "GROUP BY folders.id",
                                            queryFolderId != -1L ? new String[] { Long.toString(queryFolderId) } : LocalStore.EMPTY_ARGS);
                            while (cursor.moveToNext()) {
                                final long folderId = cursor.getLong(0);
                                final int messageCount = cursor.getInt(1);
                                final int unreadCount = cursor.getInt(2);
                                final int flaggedCount = cursor.getInt(3);
                                final FolderStats stats = getOrCreateStats(statsMap2, folderId);
                                stats.setTotalCount(messageCount).setUnreadCount(unreadCount).setFlaggedCount(flaggedCount);
                            }
                        } finally {
                            ActivityHelper.closeQuietly(cursor);
                        }

                        try {
                            // The WHERE clause tests message columns, so folders without messages
                            // get no row here either.
                            cursor = db.rawQuery(queryFolderId != -1L ?
                                            "SELECT folders.id, COUNT(*) as total_count " +
                                            "FROM folders LEFT JOIN messages ON (folder_id=folders.id) " +
                                            "WHERE (empty IS NULL OR empty != 1) AND deleted=0 " +
                                            "AND read=0 AND flagged=1 AND folders.id=? GROUP BY folders.id" :
                                            "SELECT folders.id, COUNT(*) as total_count " +
                                            "FROM folders LEFT JOIN messages ON (folder_id=folders.id) " +
                                            "WHERE (empty IS NULL OR empty != 1) AND deleted=0 " +
                                            "AND read=0 AND flagged=1 GROUP BY folders.id",
                                            queryFolderId != -1L ? new String[] { Long.toString(queryFolderId) } : LocalStore.EMPTY_ARGS);

                            while (cursor.moveToNext()) {
                                final long folderId = cursor.getLong(0);
                                final int unreadCount = cursor.getInt(1);
                                final FolderStats stats = getOrCreateStats(statsMap2, folderId);
                                // Column 1 of this query is the count of messages that are both
                                // unread and flagged.
                                stats.setUnreadFlaggedCount(unreadCount);
                            }
                        } finally {
                            ActivityHelper.closeQuietly(cursor);
                        }
                        return null;
                    }
                });
            } catch (LocalStoreException e) {
                // Rows read before the failure stay in the map.
                Logger.error("K-@", "Could not update folder statistics: " + e.getMessage());
                // Errors will make it so the stats returned are empty.
            }

            synchronized (statsByAccount) {
                // An empty FolderStats is stored when no row was found, so that folder is not
                // queried again until its entry is removed.
                stats = statsMap.get(folderId);
                if (stats == null) {
                    stats = new FolderStats();
                    statsMap.put(folderId, stats);
                }
            }
        }
        return stats;
    }

    @SuppressLint("UseSparseArrays")
	private static Map<Long, FolderStats> getStatsMap(LocalStore store) {
        String accountUuid = store.getAccountUuid();
        Map<Long, FolderStats> stats = null;

        synchronized (statsByAccount) {
            stats = statsByAccount.get(accountUuid);
            if (stats == null) {
                stats = new HashMap<Long, FolderStats>();
                statsByAccount.put(accountUuid, stats);
            }
        }
        return stats;
    }

    private static FolderStats getOrCreateStats(Map<Long, FolderStats> statsMap, long folderId) {
        synchronized (statsMap) {
            FolderStats stats = statsMap.get(folderId);
            if (stats == null) {
                stats = new FolderStats();
                statsMap.put(folderId, stats);
            }
            return stats;
        }
    }

    /**
     * Does nothing. Calling it only makes sure the class is loaded.
     */
    public static void init() {
    }

    public static void removeStats(LocalStore s, long folderId) {
        removeStatsEntry(s, folderId);
    }

    public static void removeStatsForFolder(LocalStore s, long folderId) {
        removeStatsEntry(s, folderId);
    }

    private static void removeStatsEntry(LocalStore s, long folderId) {
        synchronized (statsByAccount) {
            Map<Long, FolderStats> stats = getStatsMap(s);
            stats.remove(folderId);
        }
    }

    /**
     * Clears the map rather than removing it, so the next getStats sees an empty map and reloads
     * all folders.
     */
    public static void clearAccount(LocalStore store) {
        synchronized (statsByAccount) {
            Map<Long, FolderStats> statsMap = getStatsMap(store);
            statsMap.clear();
        }
    }

}
