/*
 * Adds section header rows to a message list by wrapping a MessageListAdapter. wrapCursor puts the
 * incoming cursor inside a GroupingCursor, and computeSections reads its extra group column to
 * record where each header sits in the combined list. Each adapter call then either draws a header
 * or maps the position back with toCursorPosition before passing it to the wrapped adapter.
 * setGrouping stores the mode, direction and outgoing flag that wrapCursor reads, so it must come
 * before updateCursor to take effect. computeSections rebuilds both maps after a cursor swap or a
 * swipe dismiss or restore, and most accessors lock on the instance while reading them.
 */
package com.onegravity.k10.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.core.local.EventContext;
import com.mail.core.provider.MessageColumn;
import com.k10.contacts.DelegatingCursor;
import com.k10.contacts.SortOption;
import com.mail.core.util.SortType;
import com.mail.core.widget.WrappingAdapter;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class GroupedMessageListAdapter extends WrappingAdapter {

    private final LayoutInflater inflater;

    // keys are the list positions of the section headers
    private LinkedHashMap<Integer, String> sectionTitles;
    /**
     * Maps each header's list position to the size of its section: summed thread counts when
     * showThreadCount is set, otherwise rows. It uses the same keys as sectionTitles.
     */
    private LinkedHashMap<Integer, Integer> sectionCounts;
    /**
     * Sum of all section counts, shown after the slash in every header.
     */
    private int totalThreadCount;
    /**
     * Read once at construction, so header pinning does not follow a later change of the group-by
     * setting.
     */
    private final boolean pinEnabled;

    private boolean showThreadCount;
    private SortOption groupMode;
    private SortType sortOption;
    private boolean outgoing;

    public GroupedMessageListAdapter(Context context, MessageListAdapter adapter) {
        super(adapter);
        inflater = LayoutInflater.from(context);
        sectionTitles = new LinkedHashMap<>();
        sectionCounts = new LinkedHashMap<>();
        pinEnabled = K10Application.isMessageListGroupBy();
    }

    public final void setGrouping(SortOption sortOption, SortType direction, boolean isOutgoing) {
        groupMode = sortOption;
        this.sortOption = direction;
        this.outgoing = isOutgoing;
    }

    /**
     * Wraps the cursor for grouping but builds headers only for a search. Otherwise the maps are
     * emptied, so getCount adds nothing and positions pass through unchanged. The wrapped adapter
     * gets the wrapped cursor either way, along with the open message hash used to keep the
     * selection.
     */
    public final synchronized void updateCursor(Cursor cursor, int openMessageHash, boolean isSearch, boolean showThreadCount) {
        this.showThreadCount = showThreadCount;
        Cursor grouped = wrapCursor(cursor);
        if (isSearch) {
            computeSections(grouped);
        } else {
            sectionTitles.clear();
            sectionCounts.clear();
        }
        ((MessageListAdapter) super.getWrappedAdapter()).swapCursorKeepSelection(grouped, openMessageHash, isSearch, showThreadCount);
    }

    /**
     * wrapCursor returns null for a null input, so computeSections empties both maps and the
     * total, and a null cursor is swapped into the wrapped adapter; the result of its swapCursor
     * is returned.
     */
    public final synchronized Cursor swapGroupedCursor() {
        Cursor grouped = wrapCursor(null);
        computeSections(grouped);
        return ((MessageListAdapter) super.getWrappedAdapter()).swapCursor(grouped);
    }

    /**
     * Returns the cursor untouched when it is null, grouping is disabled or the global group-by
     * setting is off; computeSections then finds no GroupingCursor and builds no headers.
     */
    private Cursor wrapCursor(Cursor cursor) {
        if (cursor == null || groupMode == SortOption.DISABLED || !K10Application.isMessageListGroupBy()) {
            return cursor;
        }
        return new GroupingCursor(cursor, groupMode.resolve(sortOption), outgoing);
    }

    @SuppressLint("UseSparseArrays")
    private synchronized void computeSections(Cursor cursor) {
        sectionTitles.clear();
        sectionCounts.clear();
        totalThreadCount = 0;

        if (cursor == null || !(cursor instanceof GroupingCursor)) {
            return;
        }

        GroupingCursor groupingCursor = (GroupingCursor) cursor;
        int groupColumnIndex = groupingCursor.getGroupColumnIndex();
        // moveToFirst followed by moveToPrevious places the cursor before row 0, so the loop's
        // moveToNext visits every row; an empty cursor leaves both maps empty.
        cursor.moveToFirst();
        cursor.moveToPrevious();

        String currentGroup = null;
        int groupRowCount = 0;
        int sectionIndex = 0;
        int rowPosition = 0;
        int sectionStart = 0;

        while (cursor.moveToNext()) {
            String groupTitle = cursor.getString(groupColumnIndex);
            // A section starts whenever the title differs from the previous row's, so the cursor
            // must be sorted by the grouping key to get one header per group.
            if (!groupTitle.equals(currentGroup)) {
                if (currentGroup != null) {
                    sectionCounts.put(sectionStart, groupRowCount);
                    groupRowCount = 0;
                }
                // A header's list position is the number of headers before it plus the number of
                // rows before it. Example: group A with 2 rows and group B with 1 row put A at 0,
                // its rows at 1 and 2, B at 1 + 2 = 3 and B's row at 4.
                sectionStart = sectionIndex + rowPosition;
                sectionTitles.put(sectionStart, groupTitle);
                currentGroup = groupTitle;
                sectionIndex++;
            }
            // With thread counts on, each row adds the size of its thread, so a header's count can
            // exceed its number of rows.
            int rowThreadCount = showThreadCount
                    ? cursor.getInt(MessageColumn.THREAD_COUNT.ordinal())
                    : 1;
            groupRowCount += rowThreadCount;
            totalThreadCount += rowThreadCount;
            rowPosition++;
        }

        // The last section has no later title change to close it, so its count is stored here.
        if (currentGroup != null) {
            sectionCounts.put(sectionStart, groupRowCount);
        }
    }

    /**
     * Converts the list position to a cursor position before dismissing, then rebuilds the
     * sections from the adapter's current cursor so headers and counts follow the removed row.
     * Nothing changes if no SwipeDismissCursor is found or dismiss returns false.
     */
    public final void removeItem(int rawPosition) {
        com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor dismissCursor = findDismissableCursor();
        if (dismissCursor != null && dismissCursor.dismiss(toCursorPosition(rawPosition))) {
            computeSections(((MessageListAdapter) super.getWrappedAdapter()).getCursor());
            notifyDataSetChanged();
        }
    }

    /**
     * Counterpart of removeItem that undoes a dismissal through restore and rebuilds the sections
     * the same way.
     */
    public final void refreshAfterDismiss() {
        com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor dismissCursor = findDismissableCursor();
        if (dismissCursor != null && dismissCursor.restore()) {
            computeSections(((MessageListAdapter) super.getWrappedAdapter()).getCursor());
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the chain of DelegatingCursors from the adapter's cursor inward until it reaches a
     * SwipeDismissCursor; returns null when the chain ends at any other cursor.
     */
    private com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor findDismissableCursor() {
        Cursor cursor = ((MessageListAdapter) super.getWrappedAdapter()).getCursor();
        while (cursor instanceof DelegatingCursor && !(cursor instanceof com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor)) {
            cursor = ((DelegatingCursor) cursor).getWrappedCursor();
        }
        return cursor instanceof com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor
                ? (com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissCursor) cursor
                : null;
    }

    /* Adapter implementation */

    static final class HeaderViewHolder {
        TextView groupText;
        TextView countText;
    }

    @Override
    public final synchronized View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // convertView is reused only when its tag is a HeaderViewHolder, because a recycled
        // message row has a different layout; for message rows convertView goes to the wrapped
        // adapter unchanged.
        if (isSectionHeader(position)) {
            final HeaderViewHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.message_list_section_header, parent, false);
                holder.groupText = (TextView) view.findViewById(R.id.group_text);
                holder.countText = (TextView) view.findViewById(R.id.count_text);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
                view = convertView;
            }

            String group = sectionTitles.get(position);
            holder.groupText.setText(group.toUpperCase(Locale.getDefault()));

            Integer newSets = sectionCounts.get(position);
            // Shows this section's count over the total, for example 4/10 when the section holds 4
            // of 10 items.
            holder.countText.setText(newSets + "/" + totalThreadCount);
        } else {
            view = ((MessageListAdapter) super.getWrappedAdapter()).getView(toCursorPosition(position), convertView, parent);
        }
        return view;
    }

    @Override
    public final synchronized int getCount() {
        // Each header adds one row to the wrapped adapter's count.
        return ((MessageListAdapter) super.getWrappedAdapter()).getCount() + sectionTitles.size();
    }

    @Override
    public final synchronized int getViewTypeCount() {
        // One extra view type for headers, so recycled header views stay apart from message rows.
        return ((MessageListAdapter) super.getWrappedAdapter()).getViewTypeCount() + 1;
    }

    // section headers use view type 1
    @Override
    public final synchronized int getItemViewType(int position) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        return isSectionHeader(position) ? 1 : adapter.getItemViewType(toCursorPosition(position));
    }

    @Override
    public final boolean isItemViewTypePinned(int viewType) {
        return pinEnabled && viewType == 1;
    }

    @Override
    public final synchronized boolean isEnabled(int position) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        // Headers can never be selected.
        return !isSectionHeader(position) && adapter.isEnabled(toCursorPosition(position));
    }

    @Override
    public final synchronized Object getItem(int position) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        return isSectionHeader(position) ? null : adapter.getItem(toCursorPosition(position));
    }

    @Override
    public final synchronized long getItemId(int position) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        // Headers report Long.MIN_VALUE as their id instead of a cursor row id.
        return isSectionHeader(position) ? Long.MIN_VALUE : adapter.getItemId(toCursorPosition(position));
    }

    final synchronized EventContext getMessageAt(int position, boolean flatten) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        // With flatten, the position is a list position: it is translated, and a header gives
        // null. Without flatten, the position goes straight to the wrapped adapter, so the caller
        // must already hold a cursor position.
        return flatten ? isSectionHeader(position) ? null : adapter.getMessageAt(toCursorPosition(position)) : adapter.getMessageAt(position);
    }

    final synchronized long getMessageIdAt(int position) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        return isSectionHeader(position) ? 0 : adapter.getThreadCountAt(toCursorPosition(position));
    }

    final synchronized MessagePointer getThreadAt(int position) {
        MessageListAdapter adapter = ((MessageListAdapter) super.getWrappedAdapter());
        return isSectionHeader(position) ? null : adapter.openFolder(toCursorPosition(position));
    }

    /* Section indexer implementation */

    @Override
    public final int getPositionForSection(int section) {
        // Skips section keys in insertion order, which is ascending list position. A section
        // number past the last header returns 0. Example: headers at 0 and 3 give 3 for section 1
        // and 0 for section 5.
        int index = 0;
        Iterator<Integer> positions = sectionTitles.keySet().iterator();
        for (int i = 0; i < section && positions.hasNext(); i++) {
            positions.next();
        }
        return positions.hasNext() ? positions.next() : index;
    }

    @Override
    public final int getSectionForPosition(int position) {
        // Returns the index of the last header at or before the position; with headers at 0 and 3,
        // position 2 gives 0 and position 4 gives 1.
        int index = 0;
        int section = 0;
        for (Iterator<Integer> positions = sectionTitles.keySet().iterator(); positions.hasNext(); section++) {
            if (positions.next() > position) {
                break;
            }
            index = section;
        }
        return index;
    }

    @Override
    public final Object[] getSections() {
        int size = sectionTitles.size();
        // With no sections, a single empty title is returned rather than an empty array.
        return size > 0 ? sectionTitles.values().toArray(new Object[size]) : new String[]{""};
    }

    /* Translations */

    private int toCursorPosition(int position) {
        // Subtracts one for every header placed before the position and stops at the first key not
        // below it, since keys rise. Example: with headers at 0 and 3, list position 4 becomes 4 -
        // 2 = 2, the only row of the second group in cursor order.
        int positionBefore = position;
        Iterator<Integer> it = sectionTitles.keySet().iterator();
        while (it.hasNext() && it.next() < position) {
            positionBefore--;
        }
        return positionBefore;
    }

    private boolean isSectionHeader(int position) {
        return sectionTitles.containsKey(position);
    }
}
