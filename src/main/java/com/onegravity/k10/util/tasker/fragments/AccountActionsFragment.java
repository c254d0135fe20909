/*
 * Account-bound settings fragment that shows TaskerAccountActions; newInstance puts the account's
 * UUID into the fragment arguments through attachAccount.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerAccountActions;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountActionsFragment extends AccountSettingsFragment {

    public static AccountActionsFragment newInstance(Account2 account) {
        AccountActionsFragment result = new AccountActionsFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on every call from whatever getAccount() returns.
        return new TaskerAccountActions(getAccount());
    }
}
