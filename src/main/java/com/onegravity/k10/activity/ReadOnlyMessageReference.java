/*
 * Read-only view of a message reference, such as the one the host activity hands to pane
 * fragments; compared with the mutable interface it adds isSeen, matches and getMessage and has no
 * with methods.
 */
package com.onegravity.k10.activity;

import com.draderix.core.search.SearchCriteria;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.message.MessageReference;

import java.io.Serializable;

public interface ReadOnlyMessageReference extends Serializable {

    Account2 getAccount(boolean allowUid, boolean allowFolder);

    String getFolderName(boolean allowUid, boolean allowFolder);

    long getUid();

    boolean hasInfo();

    boolean isSeen();

    MessageReference getMessage();

    /**
     * With strict false, MessageReferenceImpl ignores the attached message.
     */
    boolean matches(Object obj, boolean strict);

    String getMessageKey();

    String getMessageTag();

    SearchCriteria getMessageInfo();

    boolean isResolvable();
}
