package com.onegravity.k10.preferences.configurator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

/**
 * Base class of the settings configurators. A settings configurator loads and saves the individual settings
 * of a preference screen, either for an account or for the global settings.
 * It also provides default implementations for several handlers.
 *
 * @see BaseSetting
 */
public abstract class SettingsConfigurator {

    /**
     * Null when built with the no-argument constructor for the global settings. Only the UUID is
     * held, never the Account2 object itself.
     */
    private String mAccountUuid;

    protected SettingsConfigurator() {}

    protected SettingsConfigurator(Account2 account) {
        mAccountUuid = account.getUuid();
    }

    /**
     * @return The account this settings configurator was created for
     */
    protected Account2 getAccount() {
        // Looks the account up again on every call, so callers get whatever Preferences holds for
        // this UUID at that moment.
        return Preferences.getAccount(mAccountUuid);
    }

    /**
     * Subclasses can override this.
     * @return true: use list navigation
     */
    public boolean useListNavigation(PreferenceContext context) {
        return true;
    }

    /**
     * Set up the breadcrumbs of the settings.
     *
     * @param context   The PreferenceContext holding the fragment with the settings
     * @return          This settings configurator
     */
    public abstract SettingsConfigurator setupBreadcrumbs(PreferenceContext context);

    /**
     * Load the settings, using the Tasker bundle to load from if there is one.
     *
     * @param context   The PreferenceContext holding the fragment with the settings to load
     * @return          The loaded settings configurator
     */
    public final SettingsConfigurator loadSettings(PreferenceContext context) {
        // The Tasker bundle may be null. The two-argument loadSettings then has to read the values
        // from their usual source instead.
        Bundle savedInstanceState = context.getTaskerBundle2Load();
        loadSettings(context, savedInstanceState);
        return this;
    }

    /**
     * Load the settings. Subclasses override this.
     * @param savedInstanceState    The bundle to load the settings from, may be null
     */
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        //noop
    }

    /**
     * Callback for onResume().
     * @param savedInstanceState    The Activity's parameters
     */
    public SettingsConfigurator onResume(PreferenceContext context, Bundle savedInstanceState) {
        return this;
    }

    /**
     * Method to catch the activity results (if options require a result from an activity)
     *
     * @param requestCode   The code given to the activity
     * @param resultCode    The result code the activity sends back
     * @param data          The data the activity sends back
     */
    public void onActivityResult(PreferenceContext context, int requestCode, int resultCode, Intent data) {
        //noop
    }

    /**
     * Handle the saving of all changed options.
     */
    public abstract SaveResult saveSettings(PreferenceContext context, SharedPreferences preferences);

    /**
     * Convenient method that fetches the String resource identified by resId.
     * This method exists so that we are still able to do easy string lookups
     * from the configurators (subclasses) although they do not extend Context.
     *
     * @param resId		the string resource identified by the ID.
     * @return String
     */
    protected final String getString(int resId) {
        return K10Application.getResourceString(resId);
    }

    /**
     * Convenient method that returns a formatted String resource identified by resId
     * with additional parameters appended.
     * This method exists so that we are still able to do easy string lookups
     * from the configurators (subclasses) although they do not extend Context.
     *
     * @param resId             the string resource identified by the ID.
     * @param formatArgs        the additional parameters
     * @return String
     */
    protected final String getString(int resId, Object... formatArgs) {
        return K10Application.getResourceString(resId, formatArgs);
    }

    /**
     * Setup a list preference and set a change listener that updates the summary
     *
     * @param id			The list preference ID
     * @param value		The list preference value
     * @return ListPreference
     */
    protected final ListPreference setupListPreference(PreferenceContext context, String id, String value) {
        return setupListPreference(context, id, value, null);
    }

    /**
     * Setup a list preference and set a change listener that updates the summary
     *
     * @param id			The list preference ID
     * @param value		The list preference value
     * @return ListPreference
     */
    protected final ListPreference setupListPreference(PreferenceContext context, String id, String value, Preference.OnPreferenceChangeListener listener) {
        // The preference must exist on the screen and be a ListPreference, otherwise the cast or
        // the calls below fail.
        ListPreference listPreference = (ListPreference) context.findPreference(id);
        listPreference.setValue(value);
        // The summary is taken from the entry after the value is set. If the value matches no
        // entry value, getEntry() returns null and the summary is cleared.
        listPreference.setSummary(listPreference.getEntry());
        // The wrapper updates the summary first and then hands the change to the optional
        // listener.
        listPreference.setOnPreferenceChangeListener(new PreferenceChangeListener(listPreference, listener));
        return listPreference;
    }

    /**
     * This method sets the dropdown entries and entry values to the passed in values.
     *
     * @param listPreference        The list preference
     * @param value                 The current value
     * @param entries               The dropdown entries
     * @param entryValues           The dropdown entry values
     */
    protected final void initListPreference(ListPreference listPreference, String value, CharSequence[] entries, CharSequence[] entryValues) {
        // A missing preference is skipped silently.
        if (listPreference != null) {
            // Entries and entry values are set before the value so getEntry() can resolve the
            // summary. Both arrays must line up index by index.
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            listPreference.setValue(value);
            listPreference.setSummary(listPreference.getEntry());
            // No delegate is passed here, so this listener always returns false.
            listPreference.setOnPreferenceChangeListener(new PreferenceChangeListener(listPreference));
        }
    }

    /**
     * Keeps a list preference's summary in step with the chosen value and optionally forwards the
     * change to another listener.
     */
    public static class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        private ListPreference preference;
        private Preference.OnPreferenceChangeListener listener = null;

        PreferenceChangeListener(ListPreference preference) {
            this.preference = preference;
        }

        PreferenceChangeListener(ListPreference preference, Preference.OnPreferenceChangeListener listener) {
            this.preference = preference;
            this.listener = listener;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = newValue.toString();
            // The new value is expected to be one of the entry values, because the index is used
            // directly on getEntries().
            int idx = this.preference.findIndexOfValue(value);
            this.preference.setSummary(this.preference.getEntries()[idx]);
            this.preference.setValue(value);
            // Value and summary are already set above, so the result only decides whether the
            // framework applies the change as well. Without a delegate it never does.
            return (listener == null) ? false : listener.onPreferenceChange(preference, newValue);
        }
    }

    /**
     * Immutable outcome of saveSettings that tells the caller what to do after saving.
     */
    public static class SaveResult {
        public final boolean mRestartActivity;
        public final boolean mSaveGlobal;
        public final boolean mSaveAccount;

        /**
         * @param restartActivity   Does the activity need to be restarted after saving?
         * @param saveGlobal        Does the global preferences need to be saved?
         * @param saveAccount       Do the account preferences need to be saved?
         */
        public SaveResult(boolean restartActivity, boolean saveGlobal, boolean saveAccount) {
            mRestartActivity = restartActivity;
            mSaveGlobal = saveGlobal;
            mSaveAccount = saveAccount;
        }
    }

    /**
     * Host of a settings screen as seen by configurators and settings. Every lookup of a
     * preference by key goes through findPreference.
     */
    public interface PreferenceContext {

        Activity getActivity();
        Resources.Theme getTheme();
        PreferenceScreen getPreferenceScreen();
        Preference findPreference(CharSequence key);
        void addPreferencesFromResource(int preferencesResId);
        void removePreferences(CharSequence preferenceKey, CharSequence... taskerKeys);
        Account2 getAccount();
        Bundle getTaskerBundle2Load();
        Bundle getTaskerBundle2Save();
        void onSetTitle(String title, String taskerName);
        boolean isSinglePane();
        void replaceSettingsFragment(final String fragment);
    }

}
