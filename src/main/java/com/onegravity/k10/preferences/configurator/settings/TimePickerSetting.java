/*
 * Binds a time preference that holds its value as a String to an account, leaving subclasses only
 * to read and write that string on Account2. Loading sets the preference's default value and
 * summary and installs a listener that keeps the summary in step with edits. Saving either writes
 * straight to the account or parks the value in a Bundle under the setting's key; fireAction later
 * applies a parked value to the account. Every save path reports whether the value changed.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.TimePickerPreference;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

/**
 * A time setting held as a String; subclasses only map it to and from the Account2.
 */
public abstract class TimePickerSetting extends BaseSetting {

    public TimePickerSetting(String key) {
        super(key);
    }

    // ---------------------------------------------------------------------------------------------
    // Abstract methods, need to be implemented
    protected abstract String getValue(Account2 acct);
    protected abstract void saveValue(Account2 acct, String value);

    // ---------------------------------------------------------------------------------------------
    @Override
    protected final void loadValue(final SettingsConfigurator.PreferenceContext context, Preference preference) {
        // Without a bundle, the preference shows the value currently stored on the account.
        bindPreference(preference, getValue(context.getAccount()));
    }

    @Override
    protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
        Account2 acct = context.getAccount();
        // A value parked in the bundle under this setting's key wins; when the key is absent, the
        // account's current value is used instead.
        bindPreference(preference, bundle.getString(getKey(acct), getValue(acct)));
    }

    private void bindPreference(final Preference preference, String value) {
        preference.setDefaultValue(value);
        preference.setSummary(value);
        // The listener only refreshes the summary and returns true, so the preference always
        // accepts the new value.
        setOnPreferenceChangeListener(preference, new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object o) {
                final String value = (String) o;
                preference.setSummary(value);
                return true;
            }
        });
    }

    @Override
    protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
        Account2 acct = context.getAccount();
        String oldValue = getValue(acct);
        // The preference passed in must be a TimePickerPreference or this cast throws
        // ClassCastException.
        String newValue = ((TimePickerPreference) preference).getTime();
        // This path changes the account at once, unlike the bundle variant below.
        saveValue(acct, newValue);
        // A change is reported only when both values are non-null and they differ. A null on
        // either side counts as unchanged.
        return oldValue != null && newValue != null && ! oldValue.equals(newValue);
    }

    @Override
    protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
        Account2 acct = context.getAccount();
        String oldValue = getValue(acct);
        String newValue = ((TimePickerPreference)preference).getTime();
        // Only the bundle is written here; the account keeps its old value until fireAction
        // applies it.
        bundle.putString(getKey(acct), newValue);
        return oldValue != null && newValue != null && ! oldValue.equals(newValue);
    }

    @Override
    protected final boolean fireAction(Bundle bundle, Account2 acct) {
        String oldValue = getValue(acct);
        // When the bundle has no entry for the key, newValue equals oldValue, so the account is
        // rewritten unchanged and no change is reported.
        String newValue = bundle.getString(getKey(acct), oldValue);
        saveValue(acct, newValue);
        return oldValue != null && newValue != null && ! oldValue.equals(newValue);
    }

}
