/*
 * Account-bound settings fragment whose content comes from a TaskerEvent; newInstance records the
 * account's UUID in the arguments through attachAccount.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerEvent;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsBasicFragment extends AccountSettingsFragment {

    public static AccountSettingsBasicFragment newInstance(Account2 account) {
        AccountSettingsBasicFragment result = new AccountSettingsBasicFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a fresh TaskerEvent from getAccount() on each call.
        return new TaskerEvent(getAccount());
    }
}
