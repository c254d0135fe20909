/*
 * Binds a SeekBarPreference, with a range of 25 to 300, to a font-size value in the app's
 * FontSizes. The account is used only to read the current value and to build the bundle key. The
 * loadValue methods show the current value, or a value from the bundle. The saveValue methods
 * write the slider's value to FontSizes or into the bundle. fireAction applies a bundle value to
 * FontSizes.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.FontSizes;
import com.onegravity.k10.preferences.SeekBarPreference;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;

public abstract class SeekBarSetting extends BaseSetting {

	public SeekBarSetting(String key) {
		super(key);
	}
	
	@Override
	protected final void loadValue(PreferenceContext ctx, Preference pref) {
		Account2 acc = ctx.getAccount();
		SeekBarPreference seekBarPref = (SeekBarPreference) pref;
		// The range is set before the value on every load, so the slider is configured before the
		// value is set.
		seekBarPref.setRange(25, 300);
		int defValue = getValue(K10Application.getFontSizes(), acc);
		seekBarPref.setValue(defValue);
	}

	@Override
	protected final void loadValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
		Account2 acc = ctx.getAccount();
		SeekBarPreference seekBarPref = (SeekBarPreference) pref;
		seekBarPref.setRange(25, 300);
		int defValue = getValue(K10Application.getFontSizes(), acc);
		int value = bundle.getInt(getKey(acc), defValue);
		seekBarPref.setValue(value);
	}

	@Override
	protected final boolean saveValue(PreferenceContext ctx, Preference pref) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		int defValue = getValue(K10Application.getFontSizes(), acc);
		SeekBarPreference seekBarPref = (SeekBarPreference) pref;
		int newValue = seekBarPref.getValue();
		// The value is written to FontSizes without the account, even though it was read with the
		// account.
		saveValue(K10Application.getFontSizes(), newValue);
		// Ints are compared directly, as the string settings compare theirs.
		settingChanged = defValue != newValue;
		return settingChanged;
	}

	@Override
	protected final boolean saveValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		int defValue = getValue(K10Application.getFontSizes(), acc);
		SeekBarPreference seekBarPref = (SeekBarPreference) pref;
		int newValue = seekBarPref.getValue();
		// This stores the value as an int under the account's key, matching the getInt read in
		// loadValue and fireAction.
		bundle.putInt(getKey(acc), newValue);
		settingChanged = defValue != newValue;
		return settingChanged;
	}

	@Override
	protected final boolean fireAction(Bundle bundle, Account2 acc) {
		boolean settingChanged = false;
		
		int defValue = getValue(K10Application.getFontSizes(), acc);
		// A missing key falls back to the current value, like loadValue's fallback, so a missing key
		// keeps the current value.
		int newValue = bundle.getInt(getKey(acc), defValue);
		saveValue(K10Application.getFontSizes(), newValue);
		settingChanged = defValue != newValue;
			
		return settingChanged;
 }

	/**
	 * Supplies the current value that loads show and that saves compare against.
	 */
	protected abstract int getValue(FontSizes fontSizes, Account2 acc);
	protected abstract void saveValue(FontSizes fontSizes, int value);

}
