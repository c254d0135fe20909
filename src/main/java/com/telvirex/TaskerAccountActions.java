package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.util.tasker.TaskerActions;

/**
 * Tasker settings for K-@.
 * These settings will be available as Actions for Tasker.
 */

public final class TaskerAccountActions extends TaskerSettingsConfigurator {

    public TaskerAccountActions(Account2 account) {
        super(account);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.tasker_actions);
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        // The preferences are inflated before the loop, so they exist when each setting loads its
        // value from the extras.
        preferenceContext.addPreferencesFromResource(R.xml.tasker_account_actions);
        for (BaseSetting setting : TaskerActions.settings) {
            setting.load(preferenceContext, extras);
        }
    }

    @Override
    public void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {
        for (BaseSetting setting : TaskerActions.settings) {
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

        // Nothing is applied unless the bundle enables the account action for this account. Then
        // every setting in TaskerActions.settings is applied in list order.
        if (TaskerActions.accountAction.isEnabled(bundle, account)) {
            for (BaseSetting setting : TaskerActions.settings) {
                setting.apply(bundle, account);
            }
        }
    }
}
