/*
 * Defines the general, application-wide settings: each static entry pairs a preference key with
 * getValue/saveValue that read and write K10Application, ignoring the account passed in. Each
 * loadValue has two overloads, and the one taking a Bundle restores values saved under
 * getKey(account) and falls back to the stored value. The hide-special-accounts checkbox drives
 * the startup list: toggling it calls STARTUP.updateStartupEntries, which swaps the startup list
 * between its short and full entry arrays. The confirmation setting keeps six booleans in the
 * bundle under its key plus the suffixes "0" to "5", in the same order as its entries.
 * ALL_SETTINGS gathers the entries of this class.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.CheckBoxListPreference;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalGeneralSettings {

    /**
     * Passed to toArray only to fix the element type as CharSequence; with zero length, toArray
     * allocates a new array of the right size.
     */
    private static final CharSequence[] EMPTY = {};

    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_general", R.string.settings_general_title){};

    //
    // Settings
    //

    public static StartupSetting STARTUP = new StartupSetting("startup");

    // Language
    public static BaseSetting LANGUAGE = new ListSetting("language") {
        @Override
        protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            // The language is app-wide, so getValue ignores the account and reads the current
            // language from K10Application.
            setupLanguageList(preference, getValue(context.getAccount()));
        }

        @Override
        protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedInstanceState) {
            Account2 account = context.getAccount();
            // A value restored from the bundle wins; if the bundle lacks the key, the stored
            // language is used.
            setupLanguageList(preference, savedInstanceState.getString(getKey(account), getValue(account)));
        }

        // only the languages listed as supported are offered
        private void setupLanguageList(Preference preference, String language) {
            // The lists are copied into ArrayLists because lists from Arrays.asList are
            // fixed-size, and the removals below would throw UnsupportedOperationException.
            ListPreference lp = (ListPreference) preference;
            final List<CharSequence> entries = new ArrayList<CharSequence>(Arrays.asList(lp.getEntries()));
            final List<CharSequence> entryValues = new ArrayList<CharSequence>(Arrays.asList(lp.getEntryValues()));

            String[] supported = K10Application.getAppContext().getResources().getStringArray(R.array.supported_languages);
            Set<String> supportedLanguages = new HashSet<String>(Arrays.asList(supported));

            // Walks backwards so a removal never shifts an index not yet visited; e.g. with values
            // [en, de, xx] and supported {en, de}, index 2 is removed first and indices 1 and 0
            // are unaffected.
            for (int i = entries.size() - 1; i >= 0; i--) {
                // Filtering goes by entry value, not display name, and entries and entryValues are
                // removed together so they stay aligned by index.
                if (!supportedLanguages.contains(entryValues.get(i))) {
                    entries.remove(i);
                    entryValues.remove(i);
                }
            }

            // Replaces the preference's entries with the filtered pair, so the dialog shows only
            // supported languages.
            initListEntries(lp, entries.toArray(EMPTY), entryValues.toArray(EMPTY));
            // If the current language was filtered out, no entry matches the value, getEntry
            // returns null and the summary is left empty.
            lp.setValue(language);

            CharSequence entry = lp.getEntry();
            lp.setSummary(entry);

            lp.setOnPreferenceChangeListener(new ListPreferenceChangeListener(lp, null));
        }

        @Override
        protected final String getValue(Account2 account) {
            return K10Application.getLanguage();
        }

        @Override
        protected final void saveValue(Account2 account, String newValue) {
            K10Application.setLanguage(newValue);
        }
    };

    // Hide Special Accounts
    public static BaseSetting HIDE_SPECIAL_ACCOUNTS = new CheckboxSetting("hide_special_accounts") {
        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference preference) {
            Account2 account = context.getAccount();
            ((CheckBoxPreference) preference).setChecked(getValue(account));

            // Rebuilds the startup list as soon as the box is toggled, before anything is saved,
            // so the startup choices match the new checkbox state.
            setOnPreferenceChangeListener(preference, new Preference.OnPreferenceChangeListener() {
                @Override
                public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    boolean shortEntries = (Boolean) newValue;
                    // A null bundle makes updateStartupEntries fall back to the list's current
                    // value or the stored startup screen.
                    STARTUP.updateStartupEntries(context, shortEntries, null);
                    // Returning true lets the checkbox accept the new state.
                    return true;
                }
            });
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference pref, final Bundle savedInstanceState) {
            Account2 account = context.getAccount();
            ((CheckBoxPreference) pref).setChecked(savedInstanceState.getBoolean(getKey(account), getValue(account)));

            setOnPreferenceChangeListener(pref, new Preference.OnPreferenceChangeListener() {
                @Override
                public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    boolean shortEntries = (Boolean) newValue;
                    // Passes the bundle captured at load time, so a restored startup value is
                    // still found if the list has no value yet.
                    STARTUP.updateStartupEntries(context, shortEntries, savedInstanceState);
                    return true;
                }
            });
        }

        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isHideSpecialAccounts();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setHideSpecialAccounts(newValue);
        }
    };

    // Notifications: inbox only
    public static BaseSetting INBOX_ONLY = new CheckboxSetting("notifications_inbox_only") {
        // Only the getter and setter are overridden; loading and binding the checkbox come from
        // CheckboxSetting.
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isNotifyInboxOnly();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setNotifyInboxOnly(newValue);
        }
    };

    // Mark messages as read when deleted
    public static BaseSetting MARK_READ_WHEN_DELETED = new CheckboxSetting("markasread_when_deleted") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMarkReadWhenDeleted();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMarkReadWhenDeleted(newValue);
        }
    };

    // Mark messages as read when archived
    public static BaseSetting MARK_READ_WHEN_ARCHIVED = new CheckboxSetting("markasread_when_archived") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isMarkReadWhenArchived();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setMarkReadWhenArchived(newValue);
        }
    };

    // Pull-2-refresh
    public static BaseSetting PULL_2_REFRESH = new CheckboxSetting("messagelist_pull_to_refresh") {
        @Override
        protected final boolean getValue(Account2 account) {
            return K10Application.isPullToRefresh();
        }

        @Override
        protected final void saveValue(Account2 account, boolean newValue) {
            K10Application.setPullToRefresh(newValue);
        }
    };

    // Confirmations
    public static BaseSetting CONFIRM_ACTIONS = new BaseSetting("confirm_actions") {
        // Extends BaseSetting directly because its value is six booleans shown in one
        // CheckBoxListPreference, not a single value.
        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference preference) {
            setupConfirmActions(context, preference, null);
        }

        @Override
        protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference preference, final Bundle savedInstanceState) {
            setupConfirmActions(context, preference, savedInstanceState);
        }

        private void setupConfirmActions(final SettingsConfigurator.PreferenceContext context, Preference preference, final Bundle savedInstanceState) {
            Context ctxt = K10Application.getAppContext();
            CheckBoxListPreference cblp = (CheckBoxListPreference) preference;

            // The bundle keys are this prefix plus an index; e.g. the spam flag is stored under
            // the getKey result followed by "5".
            String prefPrefix = getKey(context.getAccount());

            // The order of these entries fixes indices 0 to 5 used by the checked arrays, both
            // saveValue methods and fireAction; reordering one means changing all of them.
            CharSequence[] entries = {
                ctxt.getString(R.string.global_settings_confirm_action_delete),
                ctxt.getString(R.string.global_settings_confirm_action_delete_list),
                ctxt.getString(R.string.global_settings_confirm_action_dismiss_draft),
                ctxt.getString(R.string.global_settings_confirm_action_send),
                ctxt.getString(R.string.global_settings_confirm_action_archive),
                ctxt.getString(R.string.global_settings_confirm_action_spam)};
            cblp.setEntries(entries);

            boolean[] checked;
            if (savedInstanceState == null) {
                checked = new boolean[] {
                        K10Application.isConfirmDelete(),
                        K10Application.isConfirmDeleteList(),
                        K10Application.isConfirmDismissDraft(),
                        K10Application.isConfirmSend(),
                        K10Application.isConfirmArchive(),
                        K10Application.isConfirmSpam()};
            } else {
                // Each flag restored from the bundle falls back to its stored value when its key
                // is missing.
                checked = new boolean[] {
                        savedInstanceState.getBoolean(prefPrefix + "0", K10Application.isConfirmDelete()),
                        savedInstanceState.getBoolean(prefPrefix + "1", K10Application.isConfirmDeleteList()),
                        savedInstanceState.getBoolean(prefPrefix + "2", K10Application.isConfirmDismissDraft()),
                        savedInstanceState.getBoolean(prefPrefix + "3", K10Application.isConfirmSend()),
                        savedInstanceState.getBoolean(prefPrefix + "4", K10Application.isConfirmArchive()),
                        savedInstanceState.getBoolean(prefPrefix + "5", K10Application.isConfirmSpam())};
            }
            cblp.setChecked(checked);
        }

        @Override
        protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            CheckBoxListPreference cblp = (CheckBoxListPreference) preference;
            // Assumes getChecked returns at least six flags in the same order as the entries set
            // in setupConfirmActions.
            K10Application.setConfirmDelete(cblp.getChecked()[0]);
            K10Application.setConfirmDeleteList(cblp.getChecked()[1]);
            K10Application.setConfirmDismissDraft(cblp.getChecked()[2]);
            K10Application.setConfirmSend(cblp.getChecked()[3]);
            K10Application.setConfirmArchive(cblp.getChecked()[4]);
            K10Application.setConfirmSpam(cblp.getChecked()[5]);
            return true;
        }

        @Override
        protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference preference, final Bundle savedInstanceState) {
            CheckBoxListPreference cblp = (CheckBoxListPreference) preference;
            String prefPrefix = getKey(context.getAccount());
            // Writes only to the bundle, keeping the unsaved UI state; the application settings
            // are not touched here.
            savedInstanceState.putBoolean(prefPrefix + "0", cblp.getChecked()[0]);
            savedInstanceState.putBoolean(prefPrefix + "1", cblp.getChecked()[1]);
            savedInstanceState.putBoolean(prefPrefix + "2", cblp.getChecked()[2]);
            savedInstanceState.putBoolean(prefPrefix + "3", cblp.getChecked()[3]);
            savedInstanceState.putBoolean(prefPrefix + "4", cblp.getChecked()[4]);
            savedInstanceState.putBoolean(prefPrefix + "5", cblp.getChecked()[5]);
            return true;
        }

        @Override
        public final boolean apply(final Bundle bundle, final Account2 account) {
            // apply and fireAction share one path, so both write the bundle's flags into the
            // application settings.
            return fireAction(bundle, account);
        }

        @Override
        protected final boolean fireAction(Bundle bundle, Account2 account) {
            // A missing key keeps the current value, so a bundle holding only the "3" key changes
            // only the send confirmation.
            String prefPrefix = getKey(account);
            K10Application.setConfirmDelete(bundle.getBoolean(prefPrefix + "0", K10Application.isConfirmDelete()));
            K10Application.setConfirmDeleteList(bundle.getBoolean(prefPrefix + "1", K10Application.isConfirmDeleteList()));
            K10Application.setConfirmDismissDraft(bundle.getBoolean(prefPrefix + "2", K10Application.isConfirmDismissDraft()));
            K10Application.setConfirmSend(bundle.getBoolean(prefPrefix + "3", K10Application.isConfirmSend()));
            K10Application.setConfirmArchive(bundle.getBoolean(prefPrefix + "4", K10Application.isConfirmArchive()));
            K10Application.setConfirmSpam(bundle.getBoolean(prefPrefix + "5", K10Application.isConfirmSpam()));
            return true;
        }
    };

    public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
            TASKER_SETTING,
            STARTUP,
            LANGUAGE,
            HIDE_SPECIAL_ACCOUNTS,
            INBOX_ONLY,
            MARK_READ_WHEN_DELETED,
            MARK_READ_WHEN_ARCHIVED,
            PULL_2_REFRESH,
            CONFIRM_ACTIONS};

    /**
     * STARTUP is declared with this type, not BaseSetting, so the hide-special-accounts listener
     * can call updateStartupEntries on it.
     */
    private static final class StartupSetting extends ListSetting {

        StartupSetting(String key) {
            super(key);
        }

        @Override
        protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            // Which entry list is shown depends on the hide-special-accounts state, not on this
            // setting's own value.
            final boolean shortEntries = K10Application.isHideSpecialAccounts();
            updateStartupEntries(context, shortEntries, null);
        }

        @Override
        protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedInstanceState) {
            Account2 account = context.getAccount();
            // Reads the restored checkbox state under the checkbox's own key, so after a restore
            // the startup list matches the checkbox as it was shown.
            final boolean shortEntries = savedInstanceState.getBoolean(HIDE_SPECIAL_ACCOUNTS.getKey(account), K10Application.isHideSpecialAccounts());
            updateStartupEntries(context, shortEntries, savedInstanceState);
        }

        // with special accounts hidden the combined inbox can't be the startup screen
        public final void updateStartupEntries(SettingsConfigurator.PreferenceContext context, boolean shortList, Bundle savedInstanceState) {
            Account2 account = context.getAccount();
            // Finds the preference through the context by key rather than taking it as an
            // argument, because the checkbox listener calls this with only the context.
            ListPreference lp = (ListPreference) context.findPreference(getKey(account));
            lp.setEntries(shortList ? R.array.settings_startup_short_entries : R.array.settings_startup_entries);
            lp.setEntryValues(shortList ? R.array.settings_startup_short_values : R.array.settings_startup_values);

            // Precedence: the value already on the list, then the bundle (if given), then the
            // stored startup screen; valueOf throws IllegalArgumentException if the string is not
            // a StartupScreen name.
            K10Application.StartupScreen startupScreen = K10Application.StartupScreen.valueOf(lp.getValue() != null
                    ? lp.getValue()
                    : savedInstanceState == null
                        ? getValue(account)
                        : savedInstanceState.getString(getKey(account), getValue(account)));

            // E.g. a stored COMBINED_INBOX with special accounts hidden becomes ACCOUNT_LIST; this
            // changes only the list's value, and nothing is saved here.
            if (shortList && startupScreen.equals(K10Application.StartupScreen.COMBINED_INBOX)) {
                startupScreen = K10Application.StartupScreen.ACCOUNT_LIST;
            }

            lp.setValue(startupScreen.toString());
            // Set after setValue so the summary shows the entry for the adjusted value.
            lp.setSummary(lp.getEntry());

            lp.setOnPreferenceChangeListener(new ListPreferenceChangeListener(lp, null));
        }

        @Override
        protected final String getValue(Account2 account) {
            return K10Application.getStartupScreen().toString();
        }

        @Override
        protected final void saveValue(Account2 account, String newValue) {
            K10Application.setStartupScreen(newValue);
        }
    }
}
