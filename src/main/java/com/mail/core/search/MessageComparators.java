package com.mail.core.search;

import android.database.Cursor;

import com.mail.core.provider.MessageColumn;
import com.mail.core.util.SortType;

import java.util.Comparator;

/**
 * Comparators of message rows (cursors at a row with the columns of MessageColumn), in the same
 * order the content provider sorts one account's rows, so that sorted cursors of several accounts
 * can be merged.
 */
public final class MessageComparators {

    private MessageComparators() {
    }

    /**
     * Compares by the sort type, rows equal there by the secondary sort type (the date), and rows
     * equal there too by id, highest first.
     */
    public static Comparator<Cursor> getComparator(SortType sortType, boolean ascending, SortType secondaryType,
            boolean secondaryAscending) {
        final Comparator<Cursor> primary = forType(sortType, ascending);
        final Comparator<Cursor> secondary = forType(secondaryType, secondaryAscending);
        return new Comparator<Cursor>() {
            @Override
            public int compare(Cursor a, Cursor b) {
                int result = primary.compare(a, b);
                if (result == 0) {
                    result = secondary.compare(a, b);
                }
                if (result == 0) {
                    result = compareLongs(b.getLong(MessageColumn.ID.ordinal()), a.getLong(MessageColumn.ID.ordinal()));
                }
                return result;
            }
        };
    }

    private static Comparator<Cursor> forType(final SortType sortType, final boolean ascending) {
        return new Comparator<Cursor>() {
            @Override
            public int compare(Cursor a, Cursor b) {
                int result;
                switch (sortType) {
                    case SORT_ARRIVAL:
                        result = compareLongs(a.getLong(MessageColumn.INTERNAL_DATE.ordinal()), b.getLong(MessageColumn.INTERNAL_DATE.ordinal()));
                        break;
                    case SORT_SUBJECT:
                        result = compareText(a.getString(MessageColumn.SUBJECT.ordinal()), b.getString(MessageColumn.SUBJECT.ordinal()));
                        break;
                    case SORT_SENDER:
                        result = compareText(a.getString(MessageColumn.SENDER_LIST.ordinal()), b.getString(MessageColumn.SENDER_LIST.ordinal()));
                        break;
                    case SORT_UNREAD:
                        result = compareLongs(a.getInt(MessageColumn.READ.ordinal()), b.getInt(MessageColumn.READ.ordinal()));
                        break;
                    case SORT_FLAGGED:
                        // flagged rows first when ascending, as the provider's "(flagged != 1)"
                        result = compareLongs(a.getInt(MessageColumn.FLAGGED.ordinal()) == 1 ? 0 : 1,
                                b.getInt(MessageColumn.FLAGGED.ordinal()) == 1 ? 0 : 1);
                        break;
                    case SORT_ATTACHMENT:
                        // rows with attachments first when ascending, as "(attachment_count < 1)"
                        result = compareLongs(a.getInt(MessageColumn.ATTACHMENT_COUNT.ordinal()) < 1 ? 1 : 0,
                                b.getInt(MessageColumn.ATTACHMENT_COUNT.ordinal()) < 1 ? 1 : 0);
                        break;
                    case SORT_DATE:
                    default:
                        result = compareLongs(a.getLong(MessageColumn.DATE.ordinal()), b.getLong(MessageColumn.DATE.ordinal()));
                        break;
                }
                return ascending ? result : -result;
            }
        };
    }

    private static int compareLongs(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static int compareText(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }
}
