/*
 * Account-bound settings fragment backed by TaskerAccountGeneral; newInstance stores the account's
 * UUID in the arguments via attachAccount so the parent onCreate can read it.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerAccountGeneral;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsGeneralFragment extends AccountSettingsFragment {

    public static AccountSettingsGeneralFragment newInstance(Account2 account) {
        AccountSettingsGeneralFragment result = new AccountSettingsGeneralFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new TaskerAccountGeneral(getAccount());
    }
}
