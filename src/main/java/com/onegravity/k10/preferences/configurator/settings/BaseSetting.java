package com.onegravity.k10.preferences.configurator.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

/**
 * This class holds a setting for an account or the global application settings.
 *
 * The class provides a loading and saving method for every setting, for example an EditTextPreference and a
 * CheckBoxPreference provide different implementations for the load() and save() methods.
 */
public abstract class BaseSetting {

	/**
	 * Base key. Account-specific bundle keys are derived from it in getKey().
	 */
	private final String KEY;

	public BaseSetting(String key) {
		KEY = key;
	}

	/**
	 * Convenience method for querying the pref object of this settings.
	 *
	 * @param context      The context to find the preference in
	 */
	public Preference getPreference(SettingsConfigurator.PreferenceContext context) {
		return context.findPreference(KEY);
	}

	/**
	 * Convenience method that calls either of {@link #loadValue(SettingsConfigurator.PreferenceContext, Preference)} or {@link #loadValue(SettingsConfigurator.PreferenceContext, Preference, Bundle)}, whichever
	 * is appropriate for the use case (whether or not the savedInstanceState Bundle is given).
	 *
	 * @param context              The context keeping the pref object
	 * @param savedInstanceState   The bundle to load the value from, may be null
	 * @return                     The pref object
	 */
	public final Preference load(SettingsConfigurator.PreferenceContext context, Bundle savedInstanceState) {
		// A setting whose preference is not on the current screen is skipped, and null is
		// returned.
		Preference pref = context.findPreference(KEY);
		if (pref != null) {
			// A null bundle means load from the account. Otherwise the bundle value wins, with the
			// account value as fallback.
			if (savedInstanceState == null) {
				loadValue(context, pref);
			} else {
				loadValue(context, pref, savedInstanceState);
			}
		}
		return pref;
	}

	/**
	 * Convenience method that calls either of {@link #saveValue(SettingsConfigurator.PreferenceContext, Preference)} or {@link #saveValue(SettingsConfigurator.PreferenceContext, Preference, Bundle)}, whichever
	 * is appropriate for the use case (whether or not the savedInstanceState Bundle is given).
	 *
	 * @param context              The context keeping the pref object
	 * @param savedInstanceState   The bundle to save the value to, may be null
	 * @return                     True if the preference value has changed
	 */
	public final boolean save(SettingsConfigurator.PreferenceContext context, Bundle savedInstanceState) {
		// Returns false, i.e. unchanged, when the preference is not on the screen.
		Preference pref = context.findPreference(KEY);
		return pref == null ? false :
				savedInstanceState == null ? saveValue(context, pref) : saveValue(context, pref, savedInstanceState);
	}

	/**
	 * Setting action. This setting is triggered (e.g. by Tasker) and the setting applied without having to save it first.
	 *
	 * @param bundle   Bundle with key-value pairs used for this setting
	 * @param account  If the setting is applied to an account then that is the one.
	 * @return True if the value has changed
	 */
	public boolean apply(Bundle bundle, Account2 account) {
		// fireAction runs only when the bundle holds this setting's account-specific key, so
		// subclasses can read it without worrying about a missing entry.
		return bundle == null || !bundle.containsKey(getKey(account)) ? false : fireAction(bundle, account);
	}

	/**
	 * Get the action result for the activity action. Needs to be overridden if this setting uses an activity trigger.
	 *
	 * @param requestCode  The code given to the activity
	 * @param resultCode   The result code the activity sends back
	 * @param data         The data the activity sends back
	 */
	public final void onActivityResult(SettingsConfigurator.PreferenceContext context, int requestCode, int resultCode, Intent data) {
		// pref may be null here when the preference is not on the screen, and overriding methods
		// must cope with that.
		Preference pref = context.findPreference(KEY);
		onActivityResult(context, pref, requestCode, resultCode, data);
	}

	/**
	 * Return the setting's key.
	 *
	 * @param account              The account object whose settings are of interest
	 * @return                     The setting key
	 */
	public final String getKey(Account2 account) {
		String key;
		if (account != null) {
			// Example: base key "signature" and a UUID whose hashCode is -42 give "signature-42".
			// The hash can be negative, so a minus sign may appear. Global settings (null account)
			// use the base key unchanged.
			String hash = Integer.toString(account.getUuid().hashCode());
			key = KEY + hash;
		} else {
			key = KEY;
		}
		return key;
	}

	protected void setOnPreferenceChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
		// A null listener leaves any listener already set on the preference in place.
		if (listener != null) {
			preference.setOnPreferenceChangeListener(listener);
		}
	}

	/**
	 * Read the setting from the account and set the pref object to the value.
	 *
	 * @param context              The context keeping the pref object (to store the value with)
	 * @param pref                 The pref object
	 */
	protected abstract void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref);

	/**
	 * Read the setting from the bundle (falling back to the account) and set the pref object to the value.
	 *
	 * @param context              The context keeping the pref object (to store the value with)
	 * @param pref                 The pref object
	 * @param savedInstanceState   The bundle to load the value from
	 */
	protected abstract void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState);

	/**
	 * Save the setting from pref to the account and return a boolean indicating if the value has changed.
	 *
	 * @param context              The context keeping the pref object
	 * @param pref                 The pref object
	 * @return                     True if the value has changed
	 */
	protected abstract boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref);

	/**
	 * Save the setting from pref to the Bundle savedInstanceState and return a boolean indicating if the value has changed.
	 *
	 * @param context              The context keeping the pref object
	 * @param pref                 The pref object
	 * @param savedInstanceState   The bundle to save the value to
	 * @return                     True if the value has changed
	 */
	protected abstract boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState);

	/**
	 * Settings might be implemented for pref objects that listen to activity results.
	 */
	protected void onActivityResult(SettingsConfigurator.PreferenceContext context, Preference pref, int requestCode, int resultCode, Intent data) {
		//noop
	}

	/**
	 * Apply the setting from the bundle to the account.
	 *
	 * @see #apply(Bundle, Account2)
	 */
	protected abstract boolean fireAction(Bundle bundle, Account2 account);

}
