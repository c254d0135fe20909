/*
 * Replaces the recipient entry of the Android chips library (com.android.ex.chips), which no
 * registry serves: one e-mail address of a contact, as the recipient adapter suggests it.
 */
package com.android.ex.chips;

public class f {

    private final String displayName;
    private final String address;
    private final long contactId;
    private final Long dataId;
    private final String lookupKey;
    private final long photoId;

    public f(String displayName, String address, long contactId, Long dataId, String lookupKey, long photoId) {
        this.displayName = displayName;
        this.address = address;
        this.contactId = contactId;
        this.dataId = dataId;
        this.lookupKey = lookupKey;
        this.photoId = photoId;
    }

    /** the contact's display name */
    public String c() {
        return displayName;
    }

    /** the e-mail address */
    public String d() {
        return address;
    }

    /** the contact's id */
    public long g() {
        return contactId;
    }

    /** the id of the address row */
    public Long h() {
        return dataId;
    }

    /** the id of the contact's photo, 0 for none */
    public long i() {
        return photoId;
    }

    /** the contact's lookup key */
    public String n() {
        return lookupKey;
    }

    /**
     * The entry as a recipient field holds it: "Name <address>", or the address alone.
     */
    @Override
    public String toString() {
        if (displayName == null || displayName.length() == 0 || displayName.equals(address)) {
            return address;
        }
        return new com.k10.mail.message.EmailAddress(address, displayName).toString();
    }
}
