/*
 * Configures the top-level account settings screen. It titles the screen with the account
 * description alone, inflates the account settings XML and loads each AccountSettings entry.
 * Saving stores nothing from this screen.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSettings;

public class AccountSettingsConfigurator extends SettingsConfigurator {

    public AccountSettingsConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        // A null second argument gives the title with no section label, unlike the sub-screens.
        context.onSetTitle(account.getDescription(), null);
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account);

        // The XML is added first, and then each setting is loaded in the order of ALL_SETTINGS.
        for (BaseSetting setting : AccountSettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }
    }

    /**
     * No setting is saved here. The fixed SaveResult has all three flags false, while every
     * sub-screen below sets the third flag true.
     */
    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        return new SaveResult(false, false, false);
    }

}
