/*
 * Settings fragment tied to one account by UUID: attachAccount writes the UUID into the arguments,
 * onCreate reads it into accountUuid, and createConfigurator looks the account up by that UUID to
 * build a TaskerAccountSettings.
 */
package com.onegravity.k10.util.tasker.fragments;

import android.os.Bundle;

import com.telvirex.TaskerAccountSettings;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.fragments.SettingsFragment;

public class AccountSettingsFragment extends SettingsFragment {

    private String accountUuid;

    public static AccountSettingsFragment newInstance(Account2 account) {
        AccountSettingsFragment result = new AccountSettingsFragment();
        attachAccount(result, account);
        return result;
    }
    
    public static AccountSettingsFragment attachAccount(AccountSettingsFragment result, Account2 account) {
        Bundle args = new Bundle();
        // With a null account the key is left out, so accountUuid ends up null.
        if (account != null) { args.putString("KEY_ACCOUNT_UUID", account.getUuid()); }
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so accountUuid is already set for whatever the superclass
        // does there; getArguments() is null unless attachAccount or setArguments ran first.
        accountUuid = getArguments().getString("KEY_ACCOUNT_UUID");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final String getAccountUuid() {
        return accountUuid;
    }

    @Override
    protected SettingsConfigurator createConfigurator() {
        Account2 account = Preferences.getAccount(accountUuid);
        return new TaskerAccountSettings(account);
    }
}
