/*
 * Shows one account's fetch settings, linking the account chosen in newInstance to the fetch
 * configurator through the UUID argument that AccountSettingsFragment keeps.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsFetchConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsFetchFragment extends AccountSettingsFragment {

    public static AccountSettingsFetchFragment newInstance(Account2 account) {
        AccountSettingsFetchFragment fragment = new AccountSettingsFetchFragment();
        // The cast always holds because putAccountArgument hands back the very fragment passed in.
        return (AccountSettingsFetchFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new AccountSettingsFetchConfigurator(getAccount());
    }
}
