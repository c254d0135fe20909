/*
 * Top-level Tasker screen for one account. It inflates the account layout and loads each
 * AccountSettings entry from the extras. It offers no apply step, and its save does nothing, so
 * this screen writes no values into the Tasker bundle.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSettings;

/**
 * Tasker settings screen for an account.
 * Nothing gets saved to the bundle here.
 */

public final class TaskerAccountSettings extends TaskerSettingsConfigurator {

    public TaskerAccountSettings(Account2 account) {
        super(account);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account);
        for (BaseSetting setting : AccountSettings.ALL_SETTINGS) {
            setting.load(preferenceContext, extras);
        }
    }

    /**
     * Left empty on purpose: nothing from this screen is written to the bundle.
     */
    @Override
    protected void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {}
}
