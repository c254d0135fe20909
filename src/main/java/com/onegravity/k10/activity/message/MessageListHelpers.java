/*
 * Groups small helper types for the message list: a bundle of message ids per account with a mode
 * and title, a callback that supplies account labels, and single or multi mode constants.
 */
package com.onegravity.k10.activity.message;

import com.onegravity.k10.Account2;

import java.util.List;
import java.util.Map;

final class MessageListHelpers
{
    /**
     * Message ids to display, grouped by account.
     */
    static final class AccountMessages
    {
        final int mode;
        final Map<Account2, List<Long>> messageIdsByAccount;
        final String title;

        AccountMessages(int mode, Map<Account2, List<Long>> messageIdsByAccount, String title)
        {
            this.mode = mode;
            this.messageIdsByAccount = messageIdsByAccount;
            this.title = title;
        }
    }

    /**
     * Supplies the display label for an account in the list.
     */
    interface AccountLabelProvider
    {
        String getAccountLabel(final Account2 account);
    }

    static final class ViewModes
    {
        public static final int MODE_SINGLE = 1;
        public static final int MODE_MULTI = 2;
        private static final int[] MODES = new int[] { MODE_SINGLE, MODE_MULTI };
        protected ViewModes() { }
    }
}
