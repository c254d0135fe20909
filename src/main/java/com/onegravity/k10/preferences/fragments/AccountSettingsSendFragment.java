/*
 * Shows one account's sending settings by giving the account resolved from the stored UUID to the
 * send configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsSendConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsSendFragment extends AccountSettingsFragment {

    public static AccountSettingsSendFragment newInstance(Account2 account) {
        AccountSettingsSendFragment fragment = new AccountSettingsSendFragment();
        // Reuses the shared argument setup so the UUID key matches what
        // AccountSettingsFragment.onCreate reads.
        return (AccountSettingsSendFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        return new AccountSettingsSendConfigurator(getAccount());
    }

}
