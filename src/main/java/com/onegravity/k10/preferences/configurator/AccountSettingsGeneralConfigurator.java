/*
 * Runs the account general settings screen. The title pairs the account description with the
 * general settings label. loadSettings inflates the general XML and loads each
 * AccountGeneralSettings entry, and saveSettings writes that same list back in order.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountGeneralSettings;

public class AccountSettingsGeneralConfigurator extends SettingsConfigurator {

    public AccountSettingsGeneralConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        context.onSetTitle(account.getDescription(), getString(R.string.settings_general_title));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account_general);

        for (BaseSetting setting : AccountGeneralSettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        // The change flags returned by save are ignored. The fixed SaveResult sets only its third
        // flag, as the other account sub-screens do.
        for (BaseSetting setting : AccountGeneralSettings.ALL_SETTINGS) {
            setting.save(context, null);
        }
        return new SaveResult(false, false, true);
    }

}
