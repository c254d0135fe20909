/*
 * Binds a string account setting to an EditTextPreference. The subclass reads and writes the
 * account value, while the overrides here copy it between the account, the text field and a Bundle
 * keyed by getKey(account). Loading sets both the text and the summary and installs
 * EditTextChangeListener, which keeps the summary in step with edits.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public abstract class EditTextSetting extends BaseSetting {

	public EditTextSetting(String key) {
		super(key);
	}

	@Override
	protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
		String value = getValue(context.getAccount());
		setupEditTextPreference(pref, value);
	}

	@Override
	protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
		Account2 account = context.getAccount();
		String oldValue = getValue(account);
		String value = savedInstanceState.getString(getKey(account), oldValue);
		setupEditTextPreference(pref, value);
	}

	private void setupEditTextPreference(Preference pref, String value) {
		EditTextPreference mEditTextPreference = (EditTextPreference) pref;

		mEditTextPreference.setSummary(value);
		mEditTextPreference.setText(value);
		setOnPreferenceChangeListener(pref, new EditTextChangeListener());
	}

	@Override
	protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
		Account2 account = context.getAccount();
		String oldValue = getValue(account);

		EditTextPreference mEditTextPreference = (EditTextPreference) pref;
		String value = mEditTextPreference.getText();
		saveValue(account, value);
		// The change flag is true only when both the old and the new text are non-null and differ.
		// For example, old null and new "x" gives false even though "x" is saved.
		return oldValue != null && value != null && !oldValue.equals(value);
	}

	@Override
	protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
		Account2 account = context.getAccount();
		String oldValue = getValue(account);

		EditTextPreference mEditTextPreference = (EditTextPreference) pref;
		String value = mEditTextPreference.getText();
		savedInstanceState.putString(getKey(account), value);
		return oldValue != null && value != null && !oldValue.equals(value);
	}

	@Override
	protected final boolean fireAction(Bundle bundle, Account2 account) {
		String oldValue = getValue(account);
		// A missing or null bundle entry falls back to the stored text, which is then saved back
		// unchanged.
		String value = bundle.getString(getKey(account), oldValue);
		saveValue(account, value);
		return oldValue != null && value != null && !oldValue.equals(value);
	}

	/**
	 * Summary shown when the edited text is empty; subclasses can override this empty default.
	 */
	protected String getDefaultSummary() {
		return "";
	}

	protected abstract String getValue(Account2 account);

	protected abstract void saveValue(Account2 account, String value);

	private final class EditTextChangeListener implements Preference.OnPreferenceChangeListener {
		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue) {
			EditTextPreference editTextPreference = (EditTextPreference) preference;
			String value = newValue.toString();
			// An empty entry shows getDefaultSummary instead of a blank summary. Returning true
			// lets the preference store newValue as well.
			editTextPreference.setSummary(StringUtils.isEmpty(value) ? getDefaultSummary() : value);
			editTextPreference.setText(value);
			return true;
		}
	}

}
