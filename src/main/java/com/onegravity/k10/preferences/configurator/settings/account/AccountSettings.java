/*
 * Top-level account preference screens. Most are PreferenceScreenSetting entries that pair a
 * screen key with the Tasker setting of the matching section class. SEARCH removes its own screen
 * from the "account_settings" screen when the account does not support search. EXPORT opens the
 * export activity for the current account.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.PreferenceScreenSetting;
import com.onegravity.k10.preferences.transfer.exporter.ExportSettingsActivity;
import com.onegravity.k10.util.tasker.TaskerActions;

public class AccountSettings {

    /**
     * The empty bodies leave all behaviour to PreferenceScreenSetting; only the key and the
     * section's Tasker setting differ between these entries.
     */
    public static BaseSetting GENERAL = new PreferenceScreenSetting("general_account_preferences", AccountGeneralSettings.TASKER_SETTING) { };

    public static BaseSetting FETCH = new PreferenceScreenSetting("fetch_preferences", AccountFetchSettings.TASKER_SETTING) { };

    public static BaseSetting SEND = new PreferenceScreenSetting("send_preferences", AccountSendSettings.TASKER_SETTING) { };

    public static BaseSetting NOTIFICATION = new PreferenceScreenSetting("notification_preferences", AccountNotificationSettings.TASKER_SETTING) { };

    public static BaseSetting SEARCH = new PreferenceScreenSetting("search_preferences", AccountSearchSettings.TASKER_SETTING) {

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference) {
            // Both loadValue overloads go through shouldLoad, so for an account without search
            // support the base load is skipped in either case.
            if (shouldLoad(context, preference)) {
                super.loadValue(context, preference);
            }
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, final Preference preference, final Bundle input) {
            if (shouldLoad(context, preference)) {
                super.loadValue(context, preference, input);
            }
        }

        // removes the search preferences for accounts that don't support search
        private boolean shouldLoad(SettingsConfigurator.PreferenceContext context, Preference p) {
            Account2 account = context.getAccount();
            // The check runs on every load, and each time it fails the screen is removed from
            // "account_settings" under its own key before false is returned.
            if (!account.isSearchSupported()) {
                final String accountsPrefName = "account_settings";
                context.removePreferences(accountsPrefName, p.getKey());
                return false;
            }
            return true;
        }
    };

    public static BaseSetting FOLDER = new PreferenceScreenSetting("folder_preferences", AccountFolderSettings.TASKER_SETTING) { };

    public static BaseSetting CRYPTOGRAPHY = new PreferenceScreenSetting("cryptography_preferences", AccountCryptographySettings.TASKER_SETTING) { };

    /**
     * Uses TaskerActions.accountAction rather than a section class's Tasker setting.
     */
    public static BaseSetting ACTIONS = new PreferenceScreenSetting("action_preferences", TaskerActions.accountAction) { };

    /**
     * Starts the export of this account's settings.
     */
    public static BaseSetting EXPORT = new PreferenceScreenSetting("export_account", null) {
        @Override
        protected final int getRequestCode() {
            // apart from the outgoing server editor's 48
            return 49;
        }

        // The passed bundle is ignored; the intent carries only the current account's UUID under
        // "EXTRA_EXPORT_ACCOUNT".
        @Override
        protected final Intent getIntent(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
            return new Intent(context.getActivity(), ExportSettingsActivity.class)
                    .putExtra("EXTRA_EXPORT_ACCOUNT", context.getAccount().getUuid());
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // All account settings
    ///////////////////////////////////////////////////////////////////////////

    public static final BaseSetting[] ALL_SETTINGS = {
            // account preferences
            GENERAL,
            FETCH,
            SEND,
            NOTIFICATION,
            SEARCH,
            FOLDER,
            CRYPTOGRAPHY,
            ACTIONS,
            EXPORT
    };
}
