/*
 * Tasker screen for one account's folder settings. Loading inflates the layout, fills each
 * preference from the extras, and starts a task that fills the folder lists. Applying copies the
 * bundle onto the account when its Tasker toggle is on. Pushers restart only when the display mode
 * call returns true, the account pushes some folders and the store is push capable.
 */
package com.telvirex;

import android.os.Bundle;

import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountFolderSettings;
import com.onegravity.k10.service.MailService;

/**
 * Tasker settings for K-@.
 * These settings will be available as Profile Settings or Actions for Tasker.
 */

public final class TaskerAccountFolders extends TaskerSettingsConfigurator {

    public TaskerAccountFolders(Account2 account) {
        super(account);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.account_settings_folders);
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account_folders);
        for (BaseSetting setting : AccountFolderSettings.ALL_SETTINGS) {
            setting.load(preferenceContext, extras);
        }

        // Started after the settings load, so the task runs once the preferences exist.
        new AccountFolderSettings.PopulateFolderPrefsTask(preferenceContext).execute();
    }

    @Override
    protected void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {
        for (BaseSetting setting : AccountFolderSettings.ALL_SETTINGS) {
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

        if (AccountFolderSettings.TASKER_SETTING.isEnabled(bundle, account)) {
            // Display mode is applied apart from the rest because its return value decides the
            // pusher restart; ALL_SETTINGS_NO_DISPLAY_MODE avoids applying it twice.
            boolean refresh = AccountFolderSettings.DISPLAY_MODE.apply(bundle, account);
            for (BaseSetting setting : AccountFolderSettings.ALL_SETTINGS_NO_DISPLAY_MODE) {
                setting.apply(bundle, account);
            }

            // A display mode change alone is not enough: the account's folder push mode must also
            // be something other than NONE.
            refresh = refresh && (getAccount().getFolderPushMode() != Account2.FolderMode.NONE);
            if (refresh && isPushCapable(account)) {
                MailService.restartPushers(K10Application.getAppContext());
            }
        }
    }

    /**
     * Any exception from the remote store lookup counts as not push capable, so pushers are not
     * restarted.
     */
    private boolean isPushCapable(Account2 account) {
        try {
            return AccountPollingHelper.getRemoteStore(account).isPushCapable();
        } catch (Exception e) {
            return false;
        }
    }
}
