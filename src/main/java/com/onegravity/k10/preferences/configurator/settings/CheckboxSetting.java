/*
 * Binds a boolean account setting to a CheckBoxPreference. Subclasses supply getValue and
 * saveValue(Account2, boolean), and the overrides here move that value between the account, the
 * checkbox and a Bundle keyed by getKey(account). Each save path reads the stored value before
 * writing, so the boolean result reports whether the new value differs from it.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public abstract class CheckboxSetting extends BaseSetting {

	public CheckboxSetting(String key) {
		super(key);
	}

	@Override
	protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
		Account2 account = context.getAccount();
		boolean bValue = getValue(account);

		CheckBoxPreference checkboxPref = (CheckBoxPreference) pref;
		checkboxPref.setChecked(bValue);
	}

	@Override
	protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
		Account2 account = context.getAccount();
		boolean oldValue = getValue(account);

		CheckBoxPreference checkboxPref = (CheckBoxPreference) pref;
		// The bundle is read under the same per-account key that the bundle saveValue writes. When
		// that key is missing, getBoolean falls back to the account's stored value.
		checkboxPref.setChecked(savedInstanceState.getBoolean(getKey(account), oldValue));
	}

	@Override
	protected boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
		Account2 account = context.getAccount();
		boolean oldValue = getValue(context.getAccount());

		CheckBoxPreference checkboxPref = (CheckBoxPreference) pref;
		boolean value = checkboxPref.isChecked();
		saveValue(account, value);
		return oldValue != value;
	}

	@Override
	protected boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
		Account2 account = context.getAccount();
		boolean oldValue = getValue(account);

		CheckBoxPreference checkboxPref = (CheckBoxPreference) pref;
		boolean value = checkboxPref.isChecked();
		// Only the bundle is written here and the account keeps its old value. The result still
		// reports whether the checkbox differs from that stored value.
		savedInstanceState.putBoolean(getKey(account), value);
		return oldValue != value;
	}

	@Override
	protected boolean fireAction(Bundle bundle, Account2 account) {
		boolean oldValue = getValue(account);
		// apply reaches this only when the key is present, so the false default of getBoolean is
		// never used for a missing entry.
		boolean value = bundle.getBoolean(getKey(account));
		saveValue(account, value);
		return oldValue != value;
	}

	protected abstract boolean getValue(Account2 account);

	protected abstract void saveValue(Account2 account, boolean value);

}
