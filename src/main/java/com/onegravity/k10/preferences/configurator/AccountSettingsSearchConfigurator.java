/*
 * Runs the account search settings screen. The title pairs the account description with the search
 * label. loadSettings inflates the search XML and loads every AccountSearchSettings entry.
 * saveSettings writes that same list back and returns a SaveResult with only the third flag true.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSearchSettings;

public class AccountSettingsSearchConfigurator extends SettingsConfigurator {

    public AccountSettingsSearchConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        context.onSetTitle(account.getDescription(), getString(R.string.search_action));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account_search);

        for (BaseSetting setting : AccountSearchSettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        // Entries are saved in list order, and their change results are discarded, so no service
        // is notified from here.
        for (BaseSetting setting : AccountSearchSettings.ALL_SETTINGS) {
            setting.save(context, null);
        }
        return new SaveResult(false, false, true);
    }

}
