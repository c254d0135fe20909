package com.onegravity.k10.preferences.configurator.settings;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;

/**
 * Ringtone URI settings. The preference reads and writes its value in the shared preferences under
 * getKey(null), one slot shared by every account, and saving reads it back from there.
 */
public abstract class RingtoneSetting extends BaseSetting {

	public RingtoneSetting(String key) {
		super(key);
	}

	@Override
	protected void loadValue(final PreferenceContext ctx, final Preference pref) {
		String defValue = getValue(ctx.getAccount());
		setupRingtonePreference(pref, defValue);
	}

	@Override
	protected void loadValue(final PreferenceContext ctx, final Preference pref, Bundle bundle) {
		Account2 acc = ctx.getAccount();
		String defValue = getValue(acc);
		String value = bundle.getString(getKey(acc), defValue);
		setupRingtonePreference(pref, value);
	}

	/**
	 * Store the value in the shared preferences, set the summary and the change listener 
	 */
	private void setupRingtonePreference(final Preference pref, 
										 final String value) {
		// This is written before the summary is shown so the preference starts from the loaded
		// value; commit writes synchronously, so a save that follows reads this value.
		pref.getPreferenceManager().getSharedPreferences()
				.edit().putString(getKey(null), value).commit();
		String ringtoneTitle = getRingtoneTitle(value);
		pref.setSummary(ringtoneTitle);
		pref.setOnPreferenceChangeListener(new RingtoneSummaryListener(pref));
	}

	@Override
	protected final boolean saveValue(PreferenceContext ctx, Preference pref) {
		boolean settingChanged = false;

		Account2 acc = ctx.getAccount();
		String defValue = getValue(acc);
		// Reads back whatever the preference last wrote to the shared slot, or null if nothing was
		// ever written.
		String newValue = pref.getPreferenceManager().getSharedPreferences().getString(getKey(null), null);
		saveValue(acc, newValue);
		// A null value, or the same URI, counts as unchanged.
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
		String newValue = pref.getPreferenceManager().getSharedPreferences().getString(getKey(null), null);
		bundle.putString(getKey(acc), newValue);
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
		return settingChanged;
	}

	@Override
	protected final boolean fireAction(Bundle bundle, Account2 acc) {
		boolean settingChanged = false;
		
		String defValue = getValue(acc);
		String newValue = bundle.getString(getKey(acc), defValue);
		saveValue(acc, newValue);
		settingChanged = defValue != null && newValue != null && !defValue.equals(newValue);
			
		return settingChanged;
 }

	/**
	 * @return The URI of the Ringtone (in String form) for the given account.
	 */
	protected abstract String getValue(Account2 acc);

	/**
	 * Stores the ringtone string (which contains the URI of the ringtone) for the given account.
	 * @param ringtone The URI of the Ringtone in String form.
	 */
	protected abstract void saveValue(
			Account2 acc, String ringtone);

	/**
	 * Returns the title of the ringtone with the given URI, or an empty string if there is none.
	 */
	private static String getRingtoneTitle(String uri) {
		Context context = K10Application.getAppContext();
		Ringtone ringtone = uri == null || uri.isEmpty() ? null : RingtoneManager.getRingtone(context, Uri.parse(uri));
		// A URI that resolves to no ringtone shows an empty summary.
		return ringtone == null ? "" : ringtone.getTitle(context);
	}

	private final class RingtoneSummaryListener implements Preference.OnPreferenceChangeListener {

		private Preference preference;

		RingtoneSummaryListener(Preference preference) {
			this.preference = preference;
		}

		@Override
		public final boolean onPreferenceChange(Preference p, Object newValue) {
			String value = newValue.toString();
			preference.setSummary(getRingtoneTitle(value));
			// Returning true lets the framework store the new URI in the shared slot that
			// saveValue reads.
			return true;
		}
	}

}
