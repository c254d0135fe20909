/*
 * Holds one row of the account list: either a section header with a title and an expanded flag, or
 * an account entry with active, selected, primary and default flags. The constructor used decides
 * the kind, and isSection tells them apart by whether a title is set.
 */
package com.onegravity.k10.activity.account;

import com.onegravity.k10.AccountItem;

public final class AccountListItem {
    String sectionTitle;
    boolean expanded;
    AccountItem account;
    boolean active;
    boolean selected;
    boolean primary;
    boolean defaultAccount;

    AccountListItem(AccountItem account, boolean active, boolean selected, boolean primary,
                    boolean defaultAccount) {
        this.account = account;
        this.active = active;
        this.selected = selected;
        this.primary = primary;
        this.defaultAccount = defaultAccount;
    }

    AccountListItem(String title, boolean expanded) {
        this.sectionTitle = title;
        this.expanded = expanded;
    }

    final boolean isSection() {
        return sectionTitle != null;
    }

    final boolean isAccount() {
        // False for section rows and for items that do not report themselves as accounts.
        return account != null && account.isAccount();
    }

    @Override
    public final boolean equals(final Object other) {
        // Rows are equal only when both hold an item and the uuids match; a section row is never
        // equal to anything, itself included.
        return other instanceof AccountListItem
                && this.account != null && ((AccountListItem)other).account != null
                ? this.account.getUuid().equals(((AccountListItem)other).account.getUuid()) : false;
    }

    @Override
    public final String toString() {
        // Section rows print their title and account rows print the item's name, each followed by
        // the active and selected flags.
        return (isSection() ? sectionTitle : account.getName())
                + ", is active: " + active + ", is selected: " + selected;
    }
}
