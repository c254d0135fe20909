package com.mail.core.stats;

/**
 * The message counts of an account (or of the accounts an aggregate item stands for): the sums of
 * the {@link FolderStats} of the folders counted, the size of the store if known, and when the
 * store was last synchronized. Stats that were {@link #clear() cleared} because a folder's counts
 * were not at hand are not valid and must be computed again.
 */
public class AccountStats {

    /**
     * True for the stats of the inbox, false for those of the other folders.
     */
    private final boolean enabledOnly;

    private int total;
    private int unread;
    private int count;
    private long size = -1;
    private long lastSync;
    private boolean valid = true;

    public AccountStats(boolean enabledOnly) {
        this.enabledOnly = enabledOnly;
    }

    /**
     * Adds the counts of a folder; null (counts not at hand) is ignored.
     */
    public void addFolderStats(FolderStats folderStats) {
        if (folderStats != null) {
            total += folderStats.getTotalCount();
            unread += folderStats.getUnreadCount();
            count += folderStats.getFlaggedCount();
        }
    }

    /**
     * Sets every count back to 0 and marks the stats as not valid.
     */
    public void clear() {
        total = 0;
        unread = 0;
        count = 0;
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * @return the number of messages
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getUnreadCount() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * @return the number of flagged messages
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the size of the messages in bytes, -1 if not known
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the time of the last synchronization (the store's version), 0 if not known
     */
    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }
}
