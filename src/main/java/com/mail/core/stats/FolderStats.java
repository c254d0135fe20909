package com.mail.core.stats;

/**
 * The message counts of one local folder: all shown messages, the unread, the flagged and the
 * unread flagged ones. The setters return the object, so they can be chained.
 */
public class FolderStats {

    private int totalCount;
    private int unreadCount;
    private int flaggedCount;
    private int unreadFlaggedCount;

    public int getTotalCount() {
        return totalCount;
    }

    public FolderStats setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public FolderStats setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    public int getFlaggedCount() {
        return flaggedCount;
    }

    public FolderStats setFlaggedCount(int flaggedCount) {
        this.flaggedCount = flaggedCount;
        return this;
    }

    public int getUnreadFlaggedCount() {
        return unreadFlaggedCount;
    }

    public FolderStats setUnreadFlaggedCount(int unreadFlaggedCount) {
        this.unreadFlaggedCount = unreadFlaggedCount;
        return this;
    }
}
