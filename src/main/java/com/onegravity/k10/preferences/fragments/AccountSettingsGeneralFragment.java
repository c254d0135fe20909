/*
 * Shows one account's general settings by passing the account resolved from the stored UUID
 * argument to the general configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsGeneralConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsGeneralFragment extends AccountSettingsFragment {

    public static AccountSettingsGeneralFragment newInstance(Account2 account) {
        AccountSettingsGeneralFragment fragment = new AccountSettingsGeneralFragment();
        return (AccountSettingsGeneralFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Receives null when newInstance was given no account, since no UUID was stored.
        return new AccountSettingsGeneralConfigurator(getAccount());
    }

}
