/*
 * Forwards every Cursor call it implements to one cursor supplied at construction. A subclass can
 * override just the calls it needs to change, while the rest behave exactly as the wrapped cursor
 * does. The wrapper keeps no state of its own: position, column data, observers and closed state
 * all live in the wrapped cursor, so moving or closing through either object affects both.
 */
package com.k10.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public abstract class DelegatingCursor implements Cursor {
   
    /**
     * Protected so subclasses can reach the underlying cursor directly. It is not null-checked, so
     * a null here fails on the first forwarded call.
     */
    protected final Cursor cursor;

    public DelegatingCursor(Cursor aCursor) {
        this.cursor = aCursor;
    }

    /**
     * Lets callers unwrap to the cursor that actually holds the data.
     */
    public final Cursor getWrappedCursor() {
        return this.cursor;
    }

    /**
     * Closing the wrapper closes the wrapped cursor; the wrapper itself holds nothing else to
     * release.
     */
    public void close() {
        this.cursor.close();
    }

    public boolean isClosed() {
        return this.cursor.isClosed();
    }

    public int getCount() {
        return this.cursor.getCount();
    }

    public void deactivate() {
        this.cursor.deactivate();
    }

    public boolean moveToFirst() {
        return this.cursor.moveToFirst();
    }

    public int getColumnCount() {
        return this.cursor.getColumnCount();
    }

    public int getColumnIndex(String columnName) {
        return this.cursor.getColumnIndex(columnName);
    }

    public int getColumnIndexOrThrow(String columnName) {
        return this.cursor.getColumnIndexOrThrow(columnName);
    }

    public String getColumnName(int columnIndex) {
        return this.cursor.getColumnName(columnIndex);
    }

    public String[] getColumnNames() {
        return this.cursor.getColumnNames();
    }

    public double getDouble(int columnIndex) {
        return this.cursor.getDouble(columnIndex);
    }

    public Bundle getExtras() {
        return this.cursor.getExtras();
    }

    public void setExtras(Bundle extras) {
        this.cursor.setExtras(extras);
    }

    public float getFloat(int columnIndex) {
        return this.cursor.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) {
        return this.cursor.getInt(columnIndex);
    }

    public long getLong(int columnIndex) {
        return this.cursor.getLong(columnIndex);
    }

    public short getShort(int columnIndex) {
        return this.cursor.getShort(columnIndex);
    }

    public String getString(int columnIndex) {
        return this.cursor.getString(columnIndex);
    }

    /**
     * This goes straight through, so a subclass that overrides getString gets no matching change
     * here unless it overrides this too.
     */
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        this.cursor.copyStringToBuffer(columnIndex, buffer);
    }

    public byte[] getBlob(int columnIndex) {
        return this.cursor.getBlob(columnIndex);
    }

    public boolean getWantsAllOnMoveCalls() {
        return this.cursor.getWantsAllOnMoveCalls();
    }

    public boolean isAfterLast() {
        return this.cursor.isAfterLast();
    }

    public boolean isBeforeFirst() {
        return this.cursor.isBeforeFirst();
    }

    public boolean isFirst() {
        return this.cursor.isFirst();
    }

    public boolean isLast() {
        return this.cursor.isLast();
    }

    /**
     * TargetApi only silences the lint API-level check and adds no run-time guard around the call.
     */
    @TargetApi(11)
    public int getType(int columnIndex) {
        return this.cursor.getType(columnIndex);
    }

    public boolean isNull(int columnIndex) {
        return this.cursor.isNull(columnIndex);
    }

    public boolean moveToLast() {
        return this.cursor.moveToLast();
    }

    public boolean move(int offset) {
        return this.cursor.move(offset);
    }

    public boolean moveToPosition(int position) {
        return this.cursor.moveToPosition(position);
    }

    public boolean moveToNext() {
        return this.cursor.moveToNext();
    }

    public int getPosition() {
        return this.cursor.getPosition();
    }

    public boolean moveToPrevious() {
        return this.cursor.moveToPrevious();
    }

    /**
     * Observers are registered on the wrapped cursor itself. Unregistering through this wrapper or
     * through the wrapped cursor reaches the same registration.
     */
    public void registerContentObserver(ContentObserver observer) {
        this.cursor.registerContentObserver(observer);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.cursor.registerDataSetObserver(observer);
    }

    /**
     * requery re-runs only the wrapped cursor's query; fields a subclass adds are not touched by
     * it.
     */
    public boolean requery() {
        return this.cursor.requery();
    }

    public Bundle respond(Bundle extras) {
        return this.cursor.respond(extras);
    }

    public void setNotificationUri(ContentResolver cr, Uri uri) {
        this.cursor.setNotificationUri(cr, uri);
    }

    /**
     * As with getType, this API 19 method is forwarded without any run-time version check.
     */
    @TargetApi(19)
    public Uri getNotificationUri() {
        return this.cursor.getNotificationUri();
    }

    public void unregisterContentObserver(ContentObserver observer) {
        this.cursor.unregisterContentObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.cursor.unregisterDataSetObserver(observer);
    }
}
