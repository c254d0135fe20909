/*
 * Account-bound settings fragment backed by AccountSearchConfigurator; newInstance stores the
 * account's UUID in the arguments via attachAccount for the parent onCreate to read.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.AccountSearchConfigurator;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsSearchFragment extends AccountSettingsFragment {

    public static AccountSettingsSearchFragment newInstance(Account2 account) {
        AccountSettingsSearchFragment result = new AccountSettingsSearchFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new AccountSearchConfigurator(getAccount());
    }
}
