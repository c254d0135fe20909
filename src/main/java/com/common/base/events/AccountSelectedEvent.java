package com.common.base.events;

import com.onegravity.k10.Account2;

/**
 * Posted when an entry of the settings list is chosen; a null account stands for the global
 * settings.
 */
public class AccountSelectedEvent {

    private final Account2 account;

    public AccountSelectedEvent(Account2 account) {
        this.account = account;
    }

    public Account2 getAccount() {
        return account;
    }
}
