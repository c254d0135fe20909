/*
 * Holds one recipient chip's data, copied from an entry when it is constructed, plus a mutable
 * selection flag and label. The span classes delegate their ChipData methods to it.
 */
package com.a.a.span;

import android.text.TextUtils;

import com.android.ex.chips.f;

final class ChipState implements ChipData {

    private final CharSequence displayName;
    private final CharSequence address;
    private final long contactId;
    private final Long dataId;
    private final String lookupKey;
    private final long photoId;
    private final f entry;

    private CharSequence label;
    private boolean selected = false;

    public ChipState(f entry) {
        this.displayName = entry.c();
        // The address is trimmed once here, and later reads return this stored value.
        this.address = entry.d().trim();
        this.contactId = entry.g();
        this.dataId = entry.h();
        this.lookupKey = entry.n();
        this.photoId = entry.i();
        this.entry = entry;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final CharSequence getAddress() {
        return address;
    }

    public final long getContactId() {
        return contactId;
    }

    public final Long getDataId() {
        return dataId;
    }

    public final String getLookupKey() {
        return lookupKey;
    }

    public final long getPhotoId() {
        return photoId;
    }

    public final f getEntry() {
        return entry;
    }

    public final void setLabel(String label) {
        // Null or empty labels are stored unchanged; others are trimmed, so "  Work " becomes
        // "Work".
        if (TextUtils.isEmpty(label)) {
            this.label = label;
        } else {
            this.label = label.trim();
        }
    }

    public final CharSequence getLabel() {
        // With no label set, this falls back to entry.d(), which is not trimmed the way address
        // is.
        return !TextUtils.isEmpty(label) ? label : entry.d();
    }

    /**
     * Formats as displayName <address>.
     */
    public final String toString() {
        return displayName + " <" + address + ">";
    }

}
