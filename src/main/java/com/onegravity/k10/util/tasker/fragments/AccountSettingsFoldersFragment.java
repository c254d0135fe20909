/*
 * Account-bound settings fragment backed by TaskerAccountFolders; newInstance stores the account's
 * UUID in the fragment arguments through attachAccount for the parent onCreate.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerAccountFolders;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsFoldersFragment extends AccountSettingsFragment {

    public static AccountSettingsFoldersFragment newInstance(Account2 account) {
        AccountSettingsFoldersFragment result = new AccountSettingsFoldersFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new TaskerAccountFolders(getAccount());
    }
}
