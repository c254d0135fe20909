/*
 * Account-bound settings fragment backed by TaskerAccountCryptography; newInstance passes the
 * account's UUID through attachAccount so the parent onCreate can read it back.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerAccountCryptography;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsCryptographyFragment extends AccountSettingsFragment {

    public static AccountSettingsCryptographyFragment newInstance(Account2 account) {
        AccountSettingsCryptographyFragment result = new AccountSettingsCryptographyFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new TaskerAccountCryptography(getAccount());
    }
}
