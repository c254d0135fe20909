/*
 * Presents several sorted cursors as one sorted cursor. The constructor does all the merging up
 * front and records, for each merged position, which source cursor and which of its rows belongs
 * there. A move then positions that source cursor and makes it active, and every column getter
 * reads from the active cursor. close closes all source cursors.
 */
package com.mail.core.search;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of several cursors, each sorted by the comparator, merged into one sorted list (the
 * lists of several accounts shown as one). All cursors have the same columns.
 */
public class SortedMergeCursor extends AbstractCursor {

    private final Cursor[] cursors;
    /** For each merged position, the cursor and its row. */
    private final int[] cursorOf;
    /**
     * rowOf[p] is the row within cursors[cursorOf[p]]. Both arrays are as long as the sum of the
     * source counts.
     */
    private final int[] rowOf;
    /**
     * This is set by onMove, and the getters read from its current row.
     */
    private Cursor active;

    public SortedMergeCursor(List<Cursor> cursors, Comparator<Cursor> comparator) {
        this.cursors = cursors.toArray(new Cursor[cursors.size()]);
        int count = 0;
        for (Cursor cursor : this.cursors) {
            count += cursor.getCount();
        }
        cursorOf = new int[count];
        rowOf = new int[count];
        merge(comparator);
    }

    /**
     * Takes, again and again, the smallest of the cursors' current rows.
     */
    private void merge(Comparator<Cursor> comparator) {
        // These are the indexes of cursors that still have a current row. An empty cursor fails
        // moveToFirst and never enters.
        List<Integer> open = new ArrayList<Integer>();
        for (int i = 0; i < cursors.length; i++) {
            if (cursors[i].moveToFirst()) {
                open.add(i);
            }
        }
        int position = 0;
        while (!open.isEmpty()) {
            int smallest = open.get(0);
            for (int i = 1; i < open.size(); i++) {
                int candidate = open.get(i);
                // Strict < keeps the earlier cursor on ties, so equal rows come out in list order.
                // For example, with A=[1,3] and B=[2] ascending, the picks are A1, B2 (B then
                // ends), A3, giving cursorOf {0,1,0} and rowOf {0,0,1}.
                if (comparator.compare(cursors[candidate], cursors[smallest]) < 0) {
                    smallest = candidate;
                }
            }
            cursorOf[position] = smallest;
            rowOf[position] = cursors[smallest].getPosition();
            position++;
            if (!cursors[smallest].moveToNext()) {
                // Integer.valueOf makes this remove(Object), which removes the value rather than
                // the element at that index.
                open.remove(Integer.valueOf(smallest));
            }
        }
    }

    @Override
    public int getCount() {
        return cursorOf.length;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        active = cursors[cursorOf[newPosition]];
        return active.moveToPosition(rowOf[newPosition]);
    }

    @Override
    public String[] getColumnNames() {
        // The column names come from the first cursor. With no cursors the result is empty.
        return cursors.length > 0 ? cursors[0].getColumnNames() : new String[0];
    }

    @Override
    public String getString(int column) {
        return active.getString(column);
    }

    @Override
    public short getShort(int column) {
        return active.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return active.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return active.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return active.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return active.getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return active.getBlob(column);
    }

    @Override
    public int getType(int column) {
        return active.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return active.isNull(column);
    }

    @Override
    public void close() {
        for (Cursor cursor : cursors) {
            cursor.close();
        }
        super.close();
    }
}
