/*
 * Backs the account notification settings screen. It titles the screen with the account
 * description and the notifications label, inflates the notification XML and loads each
 * AccountNotificationSettings entry. On save it writes every entry back and returns a SaveResult
 * with only the third flag true.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountNotificationSettings;

public class AccountSettingsNotificationsConfigurator extends SettingsConfigurator {

    public AccountSettingsNotificationsConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        context.onSetTitle(account.getDescription(),
                getString(R.string.notifications_title));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account_notification);

        for (BaseSetting setting : AccountNotificationSettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        // Saving runs over the same list used for loading, so any entry in ALL_SETTINGS is both
        // shown and stored. The values returned by save are ignored.
        for (BaseSetting setting : AccountNotificationSettings.ALL_SETTINGS) {
            setting.save(context, null);
        }
        return new SaveResult(false, false, true);
    }

}
