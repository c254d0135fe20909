package com.onegravity.k10.activity.message.swipe2dismiss;

import android.database.Cursor;

import com.k10.contacts.DelegatingCursor;

import java.util.TreeSet;

/**
 * A cursor that hides the rows swiped away from the list until the action on them is done (the
 * list is then loaded anew) or undone ({@link #restore()}). Positions are those of the rows still
 * shown.
 */
public final class SwipeDismissCursor extends DelegatingCursor {

    /** Positions in the wrapped cursor of the hidden rows. */
    private final TreeSet<Integer> dismissed = new TreeSet<Integer>();
    private int position = -1;

    public SwipeDismissCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Hides the row at that position.
     *
     * @return false if there is no such row
     */
    public boolean dismiss(int position) {
        if (position < 0 || position >= getCount()) {
            return false;
        }
        dismissed.add(toWrapped(position));
        this.position = -1;
        return true;
    }

    /**
     * Shows the hidden rows again.
     *
     * @return false if no row was hidden
     */
    public boolean restore() {
        boolean restored = !dismissed.isEmpty();
        dismissed.clear();
        position = -1;
        return restored;
    }

    private int toWrapped(int position) {
        int wrapped = position;
        for (int hidden : dismissed) {
            if (hidden <= wrapped) {
                wrapped++;
            } else {
                break;
            }
        }
        return wrapped;
    }

    @Override
    public int getCount() {
        return cursor.getCount() - dismissed.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        int count = getCount();
        if (newPosition < 0) {
            position = -1;
            cursor.moveToPosition(-1);
            return false;
        }
        if (newPosition >= count) {
            position = count;
            cursor.moveToPosition(cursor.getCount());
            return false;
        }
        position = newPosition;
        return cursor.moveToPosition(toWrapped(newPosition));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean isFirst() {
        return position == 0 && getCount() > 0;
    }

    @Override
    public boolean isLast() {
        return position == getCount() - 1 && getCount() > 0;
    }

    @Override
    public boolean isBeforeFirst() {
        return getCount() == 0 || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return getCount() == 0 || position == getCount();
    }
}
