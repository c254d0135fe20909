/*
 * Defines the remote-search settings of one mail account: an enable checkbox, a result-limit list
 * and a full-text checkbox, each pairing a preference key with an account getter and setter. The
 * limit list replaces the inherited loading. It sets the list value itself, writes a summary built
 * from a string resource, and installs a listener that rewrites that summary on each change before
 * accepting the change. A limit of "0" is shown as the "all results" text.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

/**
 * Every setting is a public static field; ALL_SETTINGS, declared last, collects them.
 */
@SuppressWarnings("deprecation")
public class AccountSearchSettings {

    /**
     * Tasker
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_account_search",
            R.string.search_action) {};

    /**
     * Remote search
     */
    public static BaseSetting REMOTE_SEARCH = new CheckboxSetting("remote_search_enabled") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isRemoteSearchEnabled();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setRemoteSearchEnabled(newValue);
        }
    };

    /**
     * Remote search result limit
     */
    public static BaseSetting REMOTE_SEARCH_LIMIT = new ListSetting("account_remote_search_num_results") {
        // Neither loadValue override calls super; both end in setupSearchLimitPreference, which
        // sets the value, the summary and the listener.
        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            Account2 account = context.getAccount();
            String value = getValue(account);
            setupSearchLimitPreference(preference, value);
        }

        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, final Preference preference, Bundle savedState) {
            Account2 account = context.getAccount();
            String key = getKey(account);
            String defaultValue = getValue(account);
            // A value kept in saved state wins over the account's stored limit, which is only the
            // fallback.
            String value = savedState.getString(key, defaultValue);
            setupSearchLimitPreference(preference, value);
        }

        private void setupSearchLimitPreference(Preference preference, String value) {
            ListPreference limitPreference = (ListPreference) preference;

            limitPreference.setValue(value);
            // The summary is written right away so it is correct before the user makes any change.
            updateSearchLimitSummary(preference, value);

            limitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateSearchLimitSummary(preference, (String) newValue);
                    // Returning true lets the framework store newValue; the summary has already
                    // been updated to match it.
                    return true;
                }
            });
        }

        private void updateSearchLimitSummary(Preference preference, String newValue) {
            // A null value leaves the current summary unchanged.
            if (newValue != null) {
                String entry = newValue;
                // "0" stands for no limit
                if ("0".equals(newValue)) {
                    entry = K10Application.getResourceString(R.string.account_settings_remote_search_num_results_entries_all);
                }
                String template = K10Application.getResourceString(R.string.account_settings_remote_search_num_summary);
                preference.setSummary(String.format(template, entry));
            }
        }

        @Override
        protected String getValue(Account2 account) {
            // The int limit is stored in the list as its decimal string; parseInt in saveValue
            // reverses this and throws NumberFormatException for non-numeric input.
            return Integer.toString(account.getRemoteSearchNumResults());
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            account.setRemoteSearchNumResults(Integer.parseInt(newValue));
        }
    };

    /**
     * Search server full text
     */
    public static BaseSetting REMOTE_SEARCH_FULL_TEXT = new CheckboxSetting("account_remote_search_full_text") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isRemoteSearchFullText();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setRemoteSearchFullText(newValue);
        }
    };

    /**
     * Must stay below the four fields it lists, since static initialisers run in textual order.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING,
            REMOTE_SEARCH,
            REMOTE_SEARCH_LIMIT,
            REMOTE_SEARCH_FULL_TEXT
    };

}
