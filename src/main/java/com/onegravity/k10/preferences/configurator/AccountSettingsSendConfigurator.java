/*
 * Builds the composition settings screen for one account. It inflates settings_account_send and
 * has each entry of AccountSendSettings.ALL_SETTINGS load itself into the PreferenceContext, then
 * saves the same entries when the screen is saved. The signature setting is loaded again on every
 * resume, separately from the first load.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSendSettings;

public class AccountSettingsSendConfigurator extends SettingsConfigurator {

    public AccountSettingsSendConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the account's description, then the composition section name.
        pc.onSetTitle(getAccount().getDescription(), getString(R.string.account_settings_composition));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_account_send);
        for (BaseSetting setting : AccountSendSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SettingsConfigurator onResume(PreferenceContext pc, Bundle savedInstanceState) {
        // Only the signature is loaded again on resume; the other settings keep the values set up
        // in loadSettings.
        AccountSendSettings.SIGNATURE.load(pc, savedInstanceState);
        return this;
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        // save all account send settings
        for (BaseSetting setting : AccountSendSettings.ALL_SETTINGS) {
            // Each setting is saved with null as its second argument, whereas load receives the
            // saved instance state.
            setting.save(pc, null);
        }
        // These flags differ from the (false, true, false) that most global configurators return.
        return new SaveResult(false, false, true);
    }

}
