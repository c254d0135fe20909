/*
 * Shows one account's search settings, handing the account looked up from the UUID argument to the
 * search configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsSearchConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsSearchFragment extends AccountSettingsFragment {

    public static AccountSettingsSearchFragment newInstance(Account2 account) {
        AccountSettingsSearchFragment fragment = new AccountSettingsSearchFragment();
        return (AccountSettingsSearchFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Called from SettingsFragment.onCreate; the configurator it returns is then kept for
        // resume, save and activity results.
        return new AccountSettingsSearchConfigurator(getAccount());
    }
}
