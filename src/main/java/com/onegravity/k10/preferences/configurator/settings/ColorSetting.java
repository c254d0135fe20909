/*
 * Binds an int colour setting to a ColorPickerPreference. The subclass reads and writes the
 * account value, and these final overrides move it between the account, the picker and a Bundle
 * under getKey(account). Every path returns whether the new colour differs from the stored one.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.colorpicker.ColorPickerPreference;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public abstract class ColorSetting extends BaseSetting {

	public ColorSetting(String key) {
		super(key);
	}

	@Override
	protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
		Account2 account = context.getAccount();
		int value = getValue(account);

		ColorPickerPreference colorPref = (ColorPickerPreference) pref;
		colorPref.setColor(value);
	}

	@Override
	protected final void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
		Account2 account = context.getAccount();
		int oldValue = getValue(account);

		ColorPickerPreference colorPref = (ColorPickerPreference) pref;
		// When the bundle has no entry for this account's key, getInt returns the stored colour
		// instead, so the picker shows the current setting.
		colorPref.setColor(savedInstanceState.getInt(getKey(account), oldValue));
	}

	@Override
	protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
		Account2 account = context.getAccount();
		int oldValue = getValue(account);

		ColorPickerPreference colorPref = (ColorPickerPreference) pref;
		int value = colorPref.getColor();
		saveValue(account, value);
		return oldValue != value;
	}

	@Override
	protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
		Account2 account = context.getAccount();
		int oldValue = getValue(account);

		ColorPickerPreference colorPref = (ColorPickerPreference) pref;
		int value = colorPref.getColor();
		// Only the bundle is written here. The change flag compares the picker's colour against
		// the account value, which stays as it was.
		savedInstanceState.putInt(getKey(account), value);
		return oldValue != value;
	}

	@Override
	protected final boolean fireAction(Bundle bundle, Account2 account) {
		int oldValue = getValue(account);
		int value = bundle.getInt(getKey(account));
		saveValue(account, value);
		return oldValue != value;
	}

	protected abstract int getValue(Account2 account);

	protected abstract void saveValue(Account2 account, int value);

}
