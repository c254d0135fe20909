/*
 * Drives the account cryptography settings screen. setupBreadcrumbs titles it with the account
 * description and the crypto label. loadSettings inflates its XML and loads every
 * AccountCryptographySettings entry. saveSettings writes the same list back and returns a
 * SaveResult whose third flag is true.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountCryptographySettings;

public class AccountSettingsCryptographyConfigurator extends SettingsConfigurator {

    public AccountSettingsCryptographyConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        context.onSetTitle(account.getDescription(), getString(R.string.account_settings_crypto));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account_cryptography);

        for (BaseSetting setting : AccountCryptographySettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        // Every entry is saved in list order. The boolean each save returns is ignored, so this
        // screen never notifies MailService.
        for (BaseSetting setting : AccountCryptographySettings.ALL_SETTINGS) {
            setting.save(context, null);
        }
        return new SaveResult(false, false, true);
    }

}
