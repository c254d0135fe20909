package com.k10.mail.message;

import com.mail.core.message.Part;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A message with its envelope: uid, folder, flags, size and the addressing headers.
 * How the headers are stored is up to the subclass (see MimeMessage).
 */
public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;
    protected Folder mFolder;
    protected Date mInternalDate;
    protected int mSize;
    protected String mKey;
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    /**
     * Sets the store-defined key of the message; a store that keeps keys persists it.
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public void setFolder(Folder folder) {
        this.mFolder = folder;
    }

    /**
     * @return the name of the folder the message is in, null if it has none.
     */
    public String getFolderName() {
        return mFolder == null ? null : mFolder.getDisplayName();
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject);

    public abstract EmailAddress[] getFrom();

    public abstract void setFrom(EmailAddress from);

    public abstract EmailAddress[] getReplyTo();

    public abstract void setReplyTo(EmailAddress[] replyTo);

    public abstract EmailAddress[] getRecipients(RecipientType type);

    public abstract void setRecipients(RecipientType type, EmailAddress[] addresses);

    public abstract Date getSentDate();

    public abstract void setSentDate(Date sentDate);

    public abstract String getMessageId();

    public abstract void setMessageId(String messageId);

    public abstract String[] getReferences();

    public abstract void setReferences(String references);

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        this.mInternalDate = internalDate;
    }

    /**
     * @return true if the message was sent (or, lacking a sent date, received) before the given date.
     */
    public boolean isOlderThan(Date earliestDate) {
        if (earliestDate == null) return false;
        Date date = getSentDate();
        if (date == null) date = getInternalDate();
        return date != null && date.before(earliestDate);
    }

    public Set<Flag> getFlags() {
        return Collections.unmodifiableSet(mFlags);
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) mFlags.add(flag);
        else mFlags.remove(flag);
    }

    public boolean hasFlag(Flag flag) {
        return mFlags.contains(flag);
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }
}
