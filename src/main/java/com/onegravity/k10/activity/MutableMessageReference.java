/*
 * Writable view of a message reference: the with methods change the reference and return it for
 * chaining, and toReadOnly hands out a copy typed as ReadOnlyMessageReference.
 */
package com.onegravity.k10.activity;

import com.draderix.core.search.SearchCriteria;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.message.MessageReference;

import java.io.Serializable;

public interface MutableMessageReference extends Serializable {

    Account2 getAccount(boolean requireUid, boolean allowFolder);

    String getFolderName(boolean requireUid, boolean allowFolder);

    /**
     * In MessageReferenceImpl this returns a new object, so later with calls leave it unchanged.
     */
    ReadOnlyMessageReference toReadOnly();

    MutableMessageReference withUid(long uid);

    MutableMessageReference withFolderName(String folderName);

    MutableMessageReference withAccount(Account2 account);

    boolean hasInfo();

    MutableMessageReference withRemoteInfo(String messageKey, String messageTag, SearchCriteria messageInfo);

    MutableMessageReference withMessage(MessageReference message);

    long getUid();

    SearchCriteria getMessageInfo();

    boolean isResolvable();
}
