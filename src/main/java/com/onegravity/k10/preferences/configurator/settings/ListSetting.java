/*
 * Connects a ListPreference to a setting value that comes from an account, or from a Bundle that
 * overrides it. The loadValue methods pick the value, select it in the list and show its entry as
 * the summary. The saveValue methods read the list's value back and either write it to the account
 * or put it in the bundle. fireAction applies a bundle value to the account. Every save path
 * reports a change only when the stored value and the new value are both non-null and differ.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;

public abstract class ListSetting extends BaseSetting {

	public ListSetting(String key) {
		super(key);
	}

	@Override
	protected void loadValue(PreferenceContext ctx, Preference pref) {
		String value = getValue(ctx.getAccount());
		setupListPreference(pref, value);
	}

	@Override
	protected void loadValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
		Account2 acc = ctx.getAccount();
		String defValue = getValue(acc);
		// A value in the bundle takes precedence; if the key is missing, the account's current
		// value is shown.
		String value = bundle.getString(getKey(acc), defValue);
		setupListPreference(pref, value);
	}

	/**
	 * Initialize the ListPreference (= set value, summary and change listener) 
	 */
	private static void setupListPreference(Preference pref, String value) {
		ListPreference listPref = (ListPreference) pref;
		listPref.setValue(value);
		// This must come after setValue, because getEntry looks up the label of the currently
		// selected value. If the value is not among the entry values, getEntry returns null and
		// the summary is cleared.
		listPref.setSummary(listPref.getEntry());
		// With a null delegate the listener returns false, so Android does not store the value
		// itself. The listener has already applied the value to the list.
		listPref.setOnPreferenceChangeListener(new ListPreferenceChangeListener(listPref, null));
	}

	@Override
	protected void setOnPreferenceChangeListener(Preference pref, OnPreferenceChangeListener listener) {
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			// Only a ListPreference gets a listener. The caller's listener is wrapped, so the
			// summary is updated before it runs.
			listPref.setOnPreferenceChangeListener(new ListPreferenceChangeListener(listPref, listener));
		}
	}

	protected final void initListEntries(ListPreference pref, CharSequence[] listEntries, CharSequence[] listValues ) {
		if (pref != null) {
			pref.setEntries(listEntries);
			pref.setEntryValues(listValues);
		}
	}

	@Override
	protected final boolean saveValue(PreferenceContext ctx, Preference pref) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		ListPreference listPref = (ListPreference) pref;
		String defValue = getValue(acc);
		String newValue = listPref.getValue();
		saveValue(acc, newValue);
		// A null on either side counts as unchanged.
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
		return settingChanged;
	}

	@Override
	protected boolean saveValue(PreferenceContext ctx, Preference pref, Bundle bundle) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		ListPreference listPref = (ListPreference) pref;
		String defValue = getValue(acc);
		String newValue = listPref.getValue();
		bundle.putString(getKey(acc), newValue);
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
		return settingChanged;
	}

	@Override
	protected boolean fireAction(Bundle bundle, Account2 acc) {
		boolean settingChanged = false;
		
		String defValue = getValue(acc);
		// If the key is missing, the current account value is used. That value is saved back
		// unchanged and reported as no change.
		String newValue = bundle.getString(getKey(acc), defValue);
		saveValue(acc, newValue);
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
			
		return settingChanged;
 }

	protected abstract String getValue(Account2 acc);
	protected abstract void saveValue(Account2 acc, String value);
	
	protected void removeListEntry(PreferenceContext ctx, String entryValue) {
		ListPreference listPref = (ListPreference) getPreference(ctx);
		CharSequence[] ids = listPref.getEntryValues();
		CharSequence[] names = listPref.getEntries();
		// The new arrays are exactly one slot shorter, so entryValue must appear exactly once
		// among the entry values. For example, ids {"a","b","c"} with "b" removed become
		// {"a","c"}, and the names keep their matching positions.
		CharSequence[] newIds = new String[ids.length - 1];
		CharSequence[] newNames = new String[ids.length - 1];
		int idx =0;
		for (int i = 0; i < ids.length; i++) {
			CharSequence id = ids[i];
			if (!id.equals(entryValue)) {
				newIds[idx] = id;
				newNames[idx] = names[i];
				idx++;
			}
		}
		listPref.setEntryValues(newIds);
		listPref.setEntries(newNames);
	}
	
	/**
	 * Keeps a ListPreference's summary in step with its selection. It sets the summary and value
	 * itself, then returns whatever the optional delegate decides.
	 */
	public static class ListPreferenceChangeListener implements OnPreferenceChangeListener {

		private ListPreference listPreference;
		private OnPreferenceChangeListener delegate;
		
		public ListPreferenceChangeListener(ListPreference listPreference, OnPreferenceChangeListener delegate) {
			this.listPreference = listPreference;
			this.delegate = delegate;
		}
		
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			String value = newValue.toString();
			// The index of the new value selects the label shown as the summary. This is the same
			// lookup getEntry performs after a value is set.
			int idx = listPreference.findIndexOfValue(value);
			CharSequence[] entries = listPreference.getEntries();
			CharSequence entry = entries[idx];
			listPreference.setSummary(entry);
			listPreference.setValue(value);
			return delegate != null ? delegate.onPreferenceChange(pref, newValue) : false;
		}
	}
}
