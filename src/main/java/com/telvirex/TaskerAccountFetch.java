/*
 * Tasker screen for one account's fetch, poll and push settings. Whether the remote store is push
 * capable decides which preference groups are shown and which settings get applied.
 * applyFromTasker applies the bundle to the account when its Tasker toggle is on, noting whether
 * the poll or push settings report a change. It then triggers exactly one of a full mail service
 * reset, a poll reschedule or a pusher restart.
 */
package com.telvirex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.Capabilities;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountFetchSettings;
import com.onegravity.k10.service.MailService;

/**
 * Tasker settings for K-@.
 * These settings will be available as Profile Settings or Actions for Tasker.
 */

public final class TaskerAccountFetch extends TaskerSettingsConfigurator {

    public TaskerAccountFetch(Account2 account) {
        super(account);
    }

    @Override
    protected String getSectionTitle() {
        return getAccount().getDescription();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.account_settings_sync);
    }

    @Override
    public void onActivityResult(SettingsConfigurator.PreferenceContext preferenceContext, int requestCode,
            int resultCode, Intent data) {
        // Forwards every activity result to each setting, so each one decides whether the request
        // code is its own.
        for (BaseSetting setting : AccountFetchSettings.ALL_SETTINGS) {
            setting.onActivityResult(preferenceContext, requestCode, resultCode, data);
        }
    }

    @Override
    protected void loadSettings(SettingsConfigurator.PreferenceContext preferenceContext, Bundle extras) {
        preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account_fetch);

        Account2 account = getAccount();
        // Both groups are removed before the settings load whenever the store is not push capable.
        if (!isSyncSupported()) {
            preferenceContext.removePreferences("fetch_settings", "imap_settings");
        }

        for (BaseSetting setting : AccountFetchSettings.ALL_SETTINGS) {
            setting.load(preferenceContext, extras);
        }
    }

    @Override
    protected void saveToBundle(SettingsConfigurator.PreferenceContext preferenceContext, Bundle bundle) {
        for (BaseSetting setting : AccountFetchSettings.ALL_SETTINGS) {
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

        if (AccountFetchSettings.TASKER_SETTING.isEnabled(bundle, account)) {
            AccountFetchSettings.INCOMING.apply(bundle, account);
            AccountFetchSettings.FOLDER_SIZE.apply(bundle, account);
            AccountFetchSettings.MESSAGE_AGE.apply(bundle, account);
            AccountFetchSettings.MESSAGE_SIZE.apply(bundle, account);

            // The non-short-circuit |= makes POLL_FOLDERS apply even when POLL_FREQUENCY already
            // returned true.
            boolean pollChanged = AccountFetchSettings.POLL_FREQUENCY.apply(bundle, account);
            pollChanged |= AccountFetchSettings.POLL_FOLDERS.apply(bundle, account);

            AccountFetchSettings.SYNC_REMOTE_DELETIONS.apply(bundle, account);
            AccountFetchSettings.DELETE_POLICY.apply(bundle, account);
            AccountFetchSettings.EXPUNGE_POLICY.apply(bundle, account);

            Context context = K10Application.getAppContext();
            if (isSyncSupported()) {
                // push settings only apply where the account supports them
                AccountFetchSettings.PUSH_POLL_ON_CONNECT.apply(bundle, account);

                // Same pattern: IDLE_REFRESH_PERIOD is always applied, and pushChanged is true if
                // either call returned true.
                boolean pushChanged = AccountFetchSettings.PUSH_MODE.apply(bundle, account);
                pushChanged |= AccountFetchSettings.IDLE_REFRESH_PERIOD.apply(bundle, account);
                AccountFetchSettings.MAX_PUSH_FOLDERS.apply(bundle, account);

                // push is restarted whenever any folders are pushed
                pushChanged |= (account.getFolderPushMode() != Account2.FolderMode.NONE);

                // Example: push mode returns false but some folders are pushed, so pushChanged is
                // true; with a poll change too, this makes a full reset instead of two separate
                // restarts.
                if (pollChanged && pushChanged) {
                    MailService.reset(context, null);
                    
                } else if (pollChanged) {
                    MailService.reschedulePoll(context);
                    
                } else if (pushChanged) {
                    MailService.restartPushers(context);
                }

            } else {
                // Without push support the push settings are skipped and only a poll change needs
                // handling.
                if (pollChanged) {
                    MailService.reschedulePoll(context);
                }
            }
        }
    }

    /**
     * Any exception while getting the remote store counts as no push support, which hides the push
     * groups and skips push settings.
     */
    private boolean isSyncSupported() {
        try {
            Capabilities accountPollingHelper = 
                    AccountPollingHelper.getRemoteStore(getAccount());
            return accountPollingHelper.isPushCapable();
            
        } catch(Exception e) {
            return false; 
        }
    }
}
