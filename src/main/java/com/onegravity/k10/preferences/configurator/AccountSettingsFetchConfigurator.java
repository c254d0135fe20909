/*
 * Manages an account's sync settings and passes changes on to MailService. loadSettings removes
 * two preference groups when the remote store cannot push, then loads the AccountFetchSettings
 * entries. saveSettings writes the fetch options one by one and tracks whether polling or push
 * changed. It then resets the service, reschedules polling or restarts pushers. isPushSupported
 * probes push support separately in each method.
 */
package com.onegravity.k10.preferences.configurator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountFetchSettings;
import com.onegravity.k10.service.MailService;

public class AccountSettingsFetchConfigurator extends SettingsConfigurator {

    public AccountSettingsFetchConfigurator(Account2 account) {
        super(account);
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext context) {
        Account2 account = getAccount();
        context.onSetTitle(account.getDescription(), getString(R.string.account_settings_sync));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext context, Bundle savedInstanceState) {
        context.addPreferencesFromResource(R.xml.settings_account_fetch);

        getAccount();
        if (!isPushSupported()) {
            // The groups are removed before the load loop, so they never appear when push is
            // unavailable.
            context.removePreferences("fetch_settings", "imap_settings");
        }

        for (BaseSetting setting : AccountFetchSettings.ALL_SETTINGS) {
            setting.load(context, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext context, SharedPreferences prefs) {
        AccountFetchSettings.FOLDER_SIZE.save(context, null);
        AccountFetchSettings.MESSAGE_AGE.save(context, null);
        AccountFetchSettings.MESSAGE_SIZE.save(context, null);
        boolean pollFrequencyChanged = AccountFetchSettings.POLL_FREQUENCY.save(context, null);
        // The non-short-circuit | makes POLL_FOLDERS save even when the poll frequency already
        // changed. With || that save would be skipped.
        boolean pollChanged = AccountFetchSettings.POLL_FOLDERS.save(context, null) | pollFrequencyChanged;
        AccountFetchSettings.SYNC_REMOTE_DELETIONS.save(context, null);
        AccountFetchSettings.DELETE_POLICY.save(context, null);
        AccountFetchSettings.EXPUNGE_POLICY.save(context, null);

        Activity activity = context.getActivity();

        getAccount();
        if (isPushSupported()) {
            AccountFetchSettings.PUSH_POLL_ON_CONNECT.save(context, null);
            // The | serves the same purpose here: IDLE_REFRESH_PERIOD is saved even when PUSH_MODE
            // reported a change.
            boolean pushChanged = AccountFetchSettings.PUSH_MODE.save(context, null)
                    | AccountFetchSettings.IDLE_REFRESH_PERIOD.save(context, null);
            AccountFetchSettings.MAX_PUSH_FOLDERS.save(context, null);
            // Any account whose folder push mode is not NONE counts as a push change, so its
            // pushers restart on every save.
            if (context.getAccount().getFolderPushMode() != Account2.FolderMode.NONE) {
                pushChanged = true;
            }

            // For example, a changed poll frequency with folder push mode not NONE makes both
            // flags true, so one MailService.reset covers both.
            if (pollChanged && pushChanged) {
                MailService.reset(activity, null);
            } else if (pollChanged) {
                MailService.reschedulePoll(activity);
            } else if (pushChanged) {
                MailService.restartPushers(activity);
            }

        } else if (pollChanged) {
            MailService.reschedulePoll(activity);
        }

        return new SaveResult(false, false, true);
    }

    /**
     * Asks the account's remote store whether it can push. Any exception thrown while getting the
     * store or asking it yields false.
     */
    private boolean isPushSupported() {
        boolean supported = false;
        try {
            supported = AccountPollingHelper.getRemoteStore(getAccount()).isPushCapable();
        } catch (Exception e) {}
        return supported;
    }

}
