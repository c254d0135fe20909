package com.common.core.event;

import com.onegravity.k10.Account2;

/**
 * Asks for the messages of a folder of an account; without a folder the user picks one.
 */
public class FolderSearchEvent {

    private final Account2 account;
    private final String folderName;

    public FolderSearchEvent(Account2 account, String folderName) {
        this.account = account;
        this.folderName = folderName;
    }

    public Account2 getAccount() {
        return account;
    }

    public String getFolderName() {
        return folderName;
    }
}
