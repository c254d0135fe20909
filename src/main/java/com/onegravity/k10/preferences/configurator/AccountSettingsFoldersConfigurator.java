/*
 * Handles the account folder settings screen. loadSettings records whether the remote store can
 * push, loads every AccountFolderSettings entry and then starts PopulateFolderPrefsTask.
 * saveSettings writes the display mode and the remaining folder settings. It restarts pushers only
 * when the display mode changed while folder push is active and push is supported.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountFolderSettings;
import com.onegravity.k10.service.MailService;

public class AccountSettingsFoldersConfigurator extends SettingsConfigurator {

    /**
     * Only loadSettings sets this and only saveSettings reads it. It stays false if the probe
     * throws or loading has not run.
     */
    private boolean pushSupported = false;

    public AccountSettingsFoldersConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        context.onSetTitle(account.getDescription(), getString(R.string.account_settings_folders));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account_folders);

        try {
            pushSupported = AccountPollingHelper.getRemoteStore(getAccount()).isPushCapable();
        } catch (Exception e) {}

        for (BaseSetting setting : AccountFolderSettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }

        // The task is started only after every setting has been loaded.
        new AccountFolderSettings.PopulateFolderPrefsTask(context).execute(new Void[0]);
    }

    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        // Saved on its own because its change flag decides the pusher restart. The list below
        // omits it, so it is not saved twice.
        boolean changed = AccountFolderSettings.DISPLAY_MODE.save(context, null);

        for (BaseSetting setting : AccountFolderSettings.ALL_SETTINGS_NO_DISPLAY_MODE) {
            setting.save(context, null);
        }

        // For example, a changed display mode with folder push mode NONE gives false, so the
        // pushers are left alone.
        changed = changed && getAccount().getFolderPushMode() != Account2.FolderMode.NONE;

        if (pushSupported && changed) {
            MailService.restartPushers(context.getActivity());
        }

        return new SaveResult(false, false, true);
    }

}
