/*
 * Shows one account's notification settings; newInstance stores the account UUID, and
 * createConfigurator gives the resolved account to the notifications configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsNotificationsConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsNotificationsFragment extends AccountSettingsFragment {

    public static AccountSettingsNotificationsFragment newInstance(Account2 account) {
        AccountSettingsNotificationsFragment fragment = new AccountSettingsNotificationsFragment();
        // putAccountArgument returns its argument with only a new arguments Bundle set, so the
        // downcast holds.
        return (AccountSettingsNotificationsFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new AccountSettingsNotificationsConfigurator(getAccount());
    }
}
