/*
 * Shows one account's folder settings; the account UUID stored by newInstance is resolved again in
 * createConfigurator and passed to the folders configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsFoldersConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsFoldersFragment extends AccountSettingsFragment {

    public static AccountSettingsFoldersFragment newInstance(Account2 account) {
        AccountSettingsFoldersFragment fragment = new AccountSettingsFoldersFragment();
        return (AccountSettingsFoldersFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Runs from SettingsFragment.onCreate, after AccountSettingsFragment.onCreate has read the
        // UUID, so getAccount can see it.
        return new AccountSettingsFoldersConfigurator(getAccount());
    }
}
