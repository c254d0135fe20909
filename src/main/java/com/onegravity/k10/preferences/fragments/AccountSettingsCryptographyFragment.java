/*
 * Shows one account's cryptography settings: newInstance stores the account UUID as an argument,
 * and createConfigurator hands the account resolved from it to the cryptography configurator.
 */
package com.onegravity.k10.preferences.fragments;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.AccountSettingsCryptographyConfigurator;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public class AccountSettingsCryptographyFragment extends AccountSettingsFragment {

    public static AccountSettingsCryptographyFragment newInstance(Account2 account) {
        AccountSettingsCryptographyFragment fragment = new AccountSettingsCryptographyFragment();
        return (AccountSettingsCryptographyFragment) putAccountArgument(fragment, account);
    }

    @Override
    protected final SettingsConfigurator createConfigurator() {
        // getAccount yields null when newInstance was given no account, so the configurator can
        // receive null.
        return new AccountSettingsCryptographyConfigurator(getAccount());
    }
}
