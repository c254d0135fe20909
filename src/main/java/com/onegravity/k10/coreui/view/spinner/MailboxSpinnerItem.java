/*
 * Spinner entry for one identity of an account, always with a color chip in the account's chip
 * color; the name and the subtitle come from the identity.
 */
package com.onegravity.k10.coreui.view.spinner;

import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;

public final class MailboxSpinnerItem extends SpinnerItem {

    private final Identity mailbox;
    private final Account2 account;

    public MailboxSpinnerItem(Identity mailbox, Account2 account) {
        super(false, true, account.getName());
        this.mailbox = mailbox;
        this.account = account;
    }

    public final Identity getMailbox() {
        return mailbox;
    }

    public final Account2 getAccount() {
        return account;
    }

    @Override
    public final String getName() {
        return mailbox.getName();
    }

    @Override
    public final String getSubtitle() {
        // Gives the email followed by the description in parentheses; String.format prints a null
        // email or description as the text null.
        return String.format("%s (%s)", mailbox.getEmail(), mailbox.getDescription());
    }

    @Override
    final int getColor() {
        return (account != null) && (account instanceof Account2) ? ((Account2) account).getChipColor() : super.getColor();
    }

}
