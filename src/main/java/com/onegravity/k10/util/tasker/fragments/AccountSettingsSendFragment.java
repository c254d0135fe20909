/*
 * Account-bound settings fragment backed by AccountSendConfigurator; newInstance stores the
 * account's UUID in the arguments through attachAccount for the parent onCreate.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.AccountSendConfigurator;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsSendFragment extends AccountSettingsFragment {

    public static AccountSettingsSendFragment newInstance(Account2 account) {
        AccountSettingsSendFragment result = new AccountSettingsSendFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new AccountSendConfigurator(getAccount());
    }
}
