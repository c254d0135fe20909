package com.mail.core.util;

/**
 * What a message list is sorted by. Each account keeps its own sort type and, per sort type,
 * whether it sorts ascending.
 */
public enum SortType {
    SORT_DATE(false),
    SORT_ARRIVAL(false),
    SORT_SUBJECT(true),
    SORT_SENDER(true),
    SORT_UNREAD(true),
    SORT_FLAGGED(true),
    SORT_ATTACHMENT(true);

    private final boolean defaultAscending;

    SortType(boolean defaultAscending) {
        this.defaultAscending = defaultAscending;
    }

    /**
     * Newest first for the dates, A to Z and "unread/flagged/with attachment first" for the others.
     */
    public boolean isDefaultAscending() {
        return defaultAscending;
    }
}
