package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountGeneralSettings;

/**
 * Tasker settings for K-@.
 * These settings will be available as Profile Settings or Actions for Tasker.
 */

public final class TaskerAccountGeneral extends TaskerSettingsConfigurator {

    public TaskerAccountGeneral(Account2 account) {
        super(account);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.settings_general_title);
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        // The preferences are inflated before the loop, so each general setting can load its value
        // from the extras.
        preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account_general);
        for (BaseSetting setting : AccountGeneralSettings.ALL_SETTINGS) {
            setting.load(preferenceContext, extras);
        }
    }

    @Override
    public void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {
        for (BaseSetting setting : AccountGeneralSettings.ALL_SETTINGS) {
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

        // The bundle must enable the general Tasker setting for this account. Otherwise the
        // account is left unchanged. When enabled, every setting in ALL_SETTINGS is applied in
        // list order.
        if (AccountGeneralSettings.TASKER_SETTING.isEnabled(bundle, account)) {
            for (BaseSetting setting : AccountGeneralSettings.ALL_SETTINGS) {
                setting.apply(bundle, account);
            }
        }
    }
}
