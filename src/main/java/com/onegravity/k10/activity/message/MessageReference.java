package com.onegravity.k10.activity.message;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import java.io.Serializable;

/**
 * Points to one stored message: the uuid of its account, the name of its folder and its uid in
 * that folder. It travels in intents and saved state, so it is Serializable; two references to the
 * same message are equal.
 */
public class MessageReference implements Serializable {

    private static final long serialVersionUID = -1625198750239083389L;

    protected String accountUuid;
    protected String folderName;
    protected String uid;

    public final String getAccountUuid() {
        return accountUuid;
    }

    /**
     * The account, or null if it no longer exists.
     */
    public final Account2 getAccount() {
        return Preferences.getAccount(accountUuid);
    }

    public final String getFolderName() {
        return folderName;
    }

    public final String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        return same(accountUuid, other.accountUuid) && same(folderName, other.folderName) && same(uid, other.uid);
    }

    @Override
    public int hashCode() {
        int result = accountUuid == null ? 0 : accountUuid.hashCode();
        result = 31 * result + (folderName == null ? 0 : folderName.hashCode());
        return 31 * result + (uid == null ? 0 : uid.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
