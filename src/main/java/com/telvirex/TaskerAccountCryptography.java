/*
 * Tasker screen for one account's cryptography settings. loadSettings inflates the XML layout,
 * then lets each setting fill its preference from the extras. saveToBundle writes each preference
 * back into the Tasker bundle. applyFromTasker copies the bundle values onto the account only when
 * the bundle's own Tasker toggle is on.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountCryptographySettings;

/**
 * Tasker settings for K-@.
 * These are the cryptography settings of an account.
 */

public final class TaskerAccountCryptography extends TaskerSettingsConfigurator {

    public TaskerAccountCryptography(Account2 account) {
        super(account);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.account_settings_crypto);
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        // The layout must be inflated before the loop, since each setting loads into a preference
        // from it.
        preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account_cryptography);
        for (BaseSetting setting : AccountCryptographySettings.ALL_SETTINGS) {
            setting.load(preferenceContext, extras);
        }
    }

    @Override
    public void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {
        for (BaseSetting setting : AccountCryptographySettings.ALL_SETTINGS) {
            setting.save(preferenceContext, bundle);
        }
    }

    /**
     * Apply the settings from the bundle if the Tasker setting is enabled.
     * 
     * @param bundle
     *            The Bundle to apply the settings from.
     */
    public void applyFromTasker(Bundle bundle) {
        Account2 account = getAccount();

        // With the toggle off the bundle is ignored entirely and no cryptography setting on the
        // account changes.
        if (AccountCryptographySettings.TASKER_SETTING.isEnabled(bundle, account)) {
            for (BaseSetting setting : AccountCryptographySettings.ALL_SETTINGS) {
                setting.apply(bundle, account);
            }
        }
    }
}
