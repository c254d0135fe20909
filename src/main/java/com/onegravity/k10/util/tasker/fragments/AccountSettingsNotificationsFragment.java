/*
 * Account-bound settings fragment backed by TaskerAccountNotification; newInstance records the
 * account's UUID in the fragment arguments through attachAccount so the parent onCreate can
 * restore it.
 */
package com.onegravity.k10.util.tasker.fragments;

import com.telvirex.TaskerAccountNotification;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsNotificationsFragment extends AccountSettingsFragment {

    public static AccountSettingsNotificationsFragment newInstance(Account2 account) {
        AccountSettingsNotificationsFragment result = new AccountSettingsNotificationsFragment();
        attachAccount(result, account);
        return result;
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // Builds a new configurator on each call.
        return new TaskerAccountNotification(getAccount());
    }
}
