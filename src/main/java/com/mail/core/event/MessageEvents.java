package com.mail.core.event;

import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.message.MessagePointer;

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

    /**
     * A message was chosen in a message list: open it, open its thread (a thread root id, else
     * -1), or edit it if it is a draft.
     */
    public static class MessageOpenEvent {

        private final MessagePointer messagePointer;
        private final long uid;
        private final boolean compose;

        public MessageOpenEvent(MessagePointer messagePointer, long uid, boolean compose) {
            this.messagePointer = messagePointer;
            this.uid = uid;
            this.compose = compose;
        }

        public MessagePointer getMessagePointer() {
            return messagePointer;
        }

        public long getUid() {
            return uid;
        }

        public boolean shouldCompose() {
            return compose;
        }
    }

    /**
     * The message shown changed (null: none is shown any more).
     */
    public static class MessageChangedEvent {

        private final MessagePointer messagePointer;

        public MessageChangedEvent(MessagePointer messagePointer) {
            this.messagePointer = messagePointer;
        }

        public MessagePointer getMessagePointer() {
            return messagePointer;
        }
    }
}
