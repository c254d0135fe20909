/*
 * Account-bound settings fragment backed by TaskerAccountFetch; newInstance stores the account's
 * UUID in the arguments via attachAccount, and the parent onCreate reads it back.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerAccountFetch;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsFetchFragment extends AccountSettingsFragment {

    public static AccountSettingsFetchFragment newInstance(Account2 account) {
        AccountSettingsFetchFragment result = new AccountSettingsFetchFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new TaskerAccountFetch(getAccount());
    }
}
