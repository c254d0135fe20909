package com.mail.core.event;

import com.onegravity.k10.Account2;

/**
 * Events about the message shown in the message panes.
 */
public class MessageEvents {

    /**
     * The account of the shown message changed.
     */
    public static class AccountChangedEvent {

        private final Account2 account;

        public AccountChangedEvent(Account2 account) {
            this.account = account;
        }

        public Account2 getAccount() {
            return account;
        }
    }
}
