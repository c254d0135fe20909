/*
 * Plain data holder for one row of the message list, filled in and read directly through public
 * fields.
 */
package com.onegravity.k10.activity.message;

import com.k10.mail.message.Folder;
import com.mail.core.local.EventContext;

import java.util.Date;

public final class MessageItem
{
    public String uid;

    public boolean selected;

    public boolean checked = false;

    public boolean answered;

    public String threadId;

    public boolean encrypted;

    public String messageId;

    public CharSequence subject;

    public Date date;

    public boolean read;

    public boolean deleted;

    public String from;

    public String to;

    public CharSequence snippet;

    public boolean hasAttachments;

    public String uniqueId;

    public EventContext messageKey;

    public Folder folder;

    public boolean flagged;

    @Override
    public final boolean equals(Object o)
    {
        // Equality is decided only by messageKey, which must be non-null on the receiving item.
        if (o instanceof MessageItem)
            return messageKey.equals(((MessageItem) o).messageKey);
        return false;
    }

    @Override
    public final int hashCode()
    {
        // The hash uses uid, so uid must be non-null before items go into hash-based collections.
        return uid.hashCode();
    }
}
