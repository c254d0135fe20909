/*
 * Wraps a message cursor and adds one virtual column holding a group label computed from the
 * current row, so a list can be split into sections. The label depends on the SortOption given at
 * construction: a date bucket from the sent or arrival date, the sender or recipients, the
 * subject, or the read, flagged or attachment state. getString defers to the superclass for every
 * other column, and the label strings are loaded from resources once in the constructor.
 */
package com.onegravity.k10.activity.message;

import android.content.Context;
import android.database.Cursor;

import com.k10.mail.message.EmailAddress;
import com.mail.core.provider.MessageColumn;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.DelegatingCursor;
import com.k10.contacts.SortOption;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.Calendar;
import java.util.Date;

public final class GroupingCursor extends DelegatingCursor {

    private final Cursor wrappedCursor;
    private final SortOption groupBy;
    private final boolean outgoing;

    private final Context context;

    private final String futureLabel;
    private final String todayLabel;
    private final String yesterdayLabel;
    private final String thisWeekLabel;
    private final String lastWeekLabel;
    private final String thisMonthLabel;
    private final String lastMonthLabel;
    private final String earlierLabel;

    /**
     * Reused by the default date case so no Date is allocated per row; the ARRIVAL case allocates
     * a new Date instead.
     */
    private final Date reusableDate = new Date();
    /**
     * -1 means not yet read. Once filled it equals super.getColumnCount(), which is also the
     * label's column index. Example: 20 wrapped columns give a count of 21 and label index 20.
     */
    private int columnCountCache = -1;

    public GroupingCursor(Cursor cursor, SortOption sortOption, boolean outgoing) {
        super(cursor);
        wrappedCursor = cursor;
        groupBy = sortOption;
        this.outgoing = outgoing;
        context = K10Application.getAppContext();
        futureLabel = context.getString(R.string.group_date_future);
        todayLabel = context.getString(R.string.group_date_today);
        yesterdayLabel = context.getString(R.string.group_date_yesterday);
        thisWeekLabel = context.getString(R.string.group_date_this_week);
        lastWeekLabel = context.getString(R.string.group_date_last_week);
        thisMonthLabel = context.getString(R.string.group_date_this_month);
        lastMonthLabel = context.getString(R.string.group_date_last_month);
        earlierLabel = context.getString(R.string.group_date_earlier);
    }

    // the group label is exposed as one extra column after the wrapped cursor's columns
    @Override
    public final int getColumnCount() {
        if (columnCountCache == -1) {
            columnCountCache = super.getColumnCount();
        }
        return columnCountCache + 1;
    }

    @Override
    public final int getColumnIndex(String columnName) {
        // Names other than GROUP_COLUMN go to the wrapped cursor's getColumnIndex, so an unknown
        // name returns -1.
        return "GROUP_COLUMN".equals(columnName) ? getGroupColumnIndex() : super.getColumnIndex(columnName);
    }

    @Override
    public final int getColumnIndexOrThrow(String columnName) {
        return "GROUP_COLUMN".equals(columnName) ? getGroupColumnIndex() : super.getColumnIndexOrThrow(columnName);
    }

    /**
     * Calls getColumnCount only to fill the cache before reading it.
     */
    final int getGroupColumnIndex() {
        getColumnCount();
        return columnCountCache;
    }

    @Override
    public final String getString(int columnIndex) {
        if (columnIndex == getGroupColumnIndex()) {
            switch (groupBy) {
                // Every SortOption not listed below falls here and is grouped by the DATE column.
                default:
                    reusableDate.setTime(this.wrappedCursor.getLong(MessageColumn.DATE.ordinal()));
                    return getGroupLabel(reusableDate);
                case ARRIVAL:
                    return getGroupLabel(new Date(this.wrappedCursor.getLong(MessageColumn.INTERNAL_DATE.ordinal())));
                case SENDER:
                    // For outgoing folders the recipients are grouped on, and the label gets the
                    // localized "to" quote-header prefix plus a space.
                    MessageColumn column = outgoing ? MessageColumn.TO_LIST : MessageColumn.SENDER_LIST;
                    CharSequence address = EmailAddress.toDisplayText(EmailAddress.deserialize(this.wrappedCursor.getString(column.ordinal())),
                            K10Application.isShowContactName());
                    String senderLabel = context.getString(R.string.message_compose_quote_header_to) + " ";
                    return (outgoing ? senderLabel : "") + address;
                case SUBJECT:
                    String subject = this.wrappedCursor.getString(MessageColumn.SUBJECT.ordinal());
                    // Null and empty subjects share the no-subject label, so they form one
                    // section.
                    boolean noSubject = subject == null || subject.equals("");
                    return noSubject ? context.getString(R.string.general_no_subject) : subject;
                case UNREAD:
                    // Only a stored 1 counts as read; any other value falls into the unread group,
                    // and the flagged case below follows the same rule.
                    boolean read = this.wrappedCursor.getInt(MessageColumn.READ.ordinal()) == 1;
                    return context.getString(read ? R.string.group_by_read : R.string.group_by_unread);
                case FLAGGED:
                    boolean starred = this.wrappedCursor.getInt(MessageColumn.FLAGGED.ordinal()) == 1;
                    return context.getString(starred ? R.string.group_by_star : R.string.group_by_no_star);
                case ATTACHMENT:
                    boolean attached = this.wrappedCursor.getInt(MessageColumn.ATTACHMENT_COUNT.ordinal()) > 0;
                    return context.getString(attached ? R.string.group_by_attachment : R.string.group_by_no_attachment);
            }
        }
        return super.getString(columnIndex);
    }

    private String getGroupLabel(Date date) {
        // The text-dates setting is read on every call, so a change takes effect without
        // rebuilding the cursor.
        return K10Application.isGroupByTextDates() ? getSmartDateLabel(date) : ActivityHelper.formatDate(date);
    }

    /**
     * Tests the buckets from newest to oldest and returns the first match, so a date from
     * yesterday gets the yesterday label even though it is also in this week. Every test uses
     * after, which is strict, so a time exactly on a boundary midnight falls into the older
     * bucket.
     */
    private String getSmartDateLabel(Date date) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);

        Calendar anchor = Calendar.getInstance();
        if (target.after(anchor)) {
            return futureLabel;
        }

        Calendar reference = startOfDay((Calendar) anchor.clone());
        if (target.after(reference)) {
            return todayLabel;
        }

        reference.add(Calendar.DAY_OF_MONTH, -1);
        if (target.after(reference)) {
            return yesterdayLabel;
        }

        reference = startOfDay((Calendar) anchor.clone());
        // Moves back to the start of the current week according to the locale's first weekday.
        // Example: with weeks starting Monday (2), Wednesday (4) gives -2, while Sunday (1) gives
        // 1, which becomes 1 - 7 = -6, back to the previous Monday.
        int weekOffset = reference.getFirstDayOfWeek() - reference.get(Calendar.DAY_OF_WEEK);
        reference.add(Calendar.DAY_OF_MONTH, weekOffset > 0 ? weekOffset - 7 : weekOffset);
        if (target.after(reference)) {
            return thisWeekLabel;
        }

        reference.add(Calendar.DAY_OF_MONTH, -7);
        if (target.after(reference)) {
            return lastWeekLabel;
        }

        reference = startOfDay((Calendar) anchor.clone());
        // Unsetting the day leaves only year and month set, so the calendar resolves to midnight
        // on the first of the month.
        reference.clear(Calendar.DAY_OF_MONTH);
        if (target.after(reference)) {
            return thisMonthLabel;
        }

        // One month before the first of this month marks the start of last month; anything older
        // gets the earlier label.
        reference.add(Calendar.MONTH, -1);
        return target.after(reference) ? lastMonthLabel : earlierLabel;
    }

    /**
     * Changes and returns the calendar it is given, so callers pass a clone to keep anchor at the
     * current time. clear() also drops the hour, minute, second and millisecond, leaving midnight
     * in the calendar's time zone.
     */
    private static Calendar startOfDay(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        return calendar;
    }
}
