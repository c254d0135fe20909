/*
 * Base for per-account settings pages: the factory writes the account UUID into the arguments,
 * onCreate reads it back, and getAccountUuid exposes it so SettingsFragment can resolve the
 * account and skip saving once it is gone.
 */
package com.onegravity.k10.preferences.fragments;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.AccountSettingsConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsFragment extends SettingsFragment {

    protected static final String KEY_ACCOUNT_UUID = "KEY_ACCOUNT_UUID";
    
    private String accountUuid;

    public static AccountSettingsFragment newInstance(Account2 account) {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        fragment = putAccountArgument(fragment, account);
        return fragment;
    }
    
    public static AccountSettingsFragment putAccountArgument(AccountSettingsFragment fragment, Account2 account) {
        Bundle args = new Bundle();
        // The Bundle is set even when account is null, so onCreate can read getArguments; the UUID
        // then comes back as null.
        if (account != null) {
            args.putString(KEY_ACCOUNT_UUID, account.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because that call goes on to createConfigurator, which
        // needs the UUID.
        accountUuid = getArguments().getString(KEY_ACCOUNT_UUID);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected final String getAccountUuid() {
        return accountUuid;
    }    

    @Override
    protected SettingsConfigurator createConfigurator() {
        Account2 account = Preferences.getAccount(accountUuid);
        return new AccountSettingsConfigurator(account);
    }

}
