/*
 * Edits a string setting whose only display is the preference summary. loadValue puts the
 * account's value, or the bundle's value, into the summary. saveValue reads that summary back, so
 * whatever changes the value must also set the summary. fireAction writes a bundle value, or the
 * unchanged current value, to the account.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;

public abstract class StringSetting extends BaseSetting {

	public StringSetting(String key) {
		super(key);
	}

	@Override
	protected void loadValue(PreferenceContext ctx,
							 Preference pref) {
		String value = getValue(ctx.getAccount());
		// The summary holds the value between load and save; there is no separate field.
		pref.setSummary(value);
	}

	@Override
	protected void loadValue(PreferenceContext ctx,
							 Preference pref,
							 Bundle bundle) {
		Account2 acc = ctx.getAccount();
		String defValue = getValue(acc);
		String value = bundle.getString(getKey(acc), defValue);
		pref.setSummary(value);
	}
	
	@Override 
	protected final boolean saveValue(PreferenceContext ctx, Preference pref) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		String defValue = getValue(acc);
		// The new value is whatever text the summary shows at save time.
		String newValue = pref.getSummary().toString();
		saveValue(acc, newValue);
		// The same value counts as unchanged.
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
		return settingChanged;
	}

	@Override 
	protected final boolean saveValue(PreferenceContext ctx,
									  Preference pref,
									  Bundle bundle) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		String defValue = getValue(acc);
		String newValue = pref.getSummary().toString();
		// The bundle always receives the value, even when it matches the account's value.
		bundle.putString(getKey(acc), newValue);
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
		return settingChanged;
	}

	@Override
	protected final boolean fireAction(Bundle bundle, Account2 acc) {
		boolean settingChanged = false;
		
		String defValue = getValue(acc);
		// If the key is missing, the current value is saved back, so no change is reported.
		String newValue = bundle.getString(getKey(acc), defValue);
		saveValue(acc, newValue);
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
			
		return settingChanged;
 }

	protected abstract String getValue(Account2 acc);
	protected abstract void saveValue(Account2 acc, String value);

}
