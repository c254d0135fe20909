/*
 * Declares the account fetch and sync settings as shared static instances that map list, checkbox
 * and screen preferences onto Account2 fields. Most are plain conversions between an account
 * getter or setter and the string or boolean a preference holds. The incoming server entry instead
 * opens a setup activity and hands the returned store URI to both Tasker bundles. Settings the
 * remote store does not support either drop their preference from the "fetch_general_settings"
 * group or hide one list entry; the support checks treat any exception as unsupported.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.PreferenceScreenSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;
import com.onegravity.k10.setup.AccountSetupIncomingActivity;

public class AccountFetchSettings {

    /**
     * Name of the intent extra from which onActivityResult reads the new store URI.
     */
    public static final String RESULT_STORE_URI = "RESULT_STORE_URI";

    public static TaskerSetting TASKER_SETTING =
            new TaskerSetting("tasker_account_fetch", R.string.account_settings_sync) {};

    // incoming server settings
    public static BaseSetting INCOMING =
            new PreferenceScreenSetting("incoming", null) {

                @Override
                protected int getRequestCode() {
                    // The same code, 46, is checked in onActivityResult to recognise this screen's
                    // result.
                    return 46;
                }

                @Override
                protected Intent getIntent(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                    Account2 acct = context.getAccount();
                    // With no bundle the activity gets a null pending value; otherwise a parked
                    // URI is used, falling back to the account's current URI.
                    String value = bundle == null ? null : bundle.getString(getKey(acct), acct.getStoreUri());
                    // The current store URI and the pending one are both passed, so the setup
                    // screen can start from the pending edit.
                    return AccountSetupIncomingActivity.createIntent(context.getActivity(), acct, acct.getStoreUri(), true, value);
                }

                @Override
                protected boolean fireAction(Bundle bundle, Account2 acct) {
                    String oldValue = acct.getStoreUri();
                    // A missing bundle entry keeps the old URI, so the setter rewrites the same
                    // value and no change is reported.
                    String newValue = bundle.getString(getKey(acct), oldValue);
                    acct.setStoreUri(newValue);
                    return oldValue != null && newValue != null && ! oldValue.equals(newValue);
                }

                @Override
                protected void onActivityResult(SettingsConfigurator.PreferenceContext context, Preference preference, int requestCode, int resultCode, Intent intent) {
                    // Only an OK result that carries an intent is used; cancelled results leave
                    // both bundles untouched.
                    if (requestCode == 46 && resultCode == Activity.RESULT_OK && intent != null) {
                        String key = getKey(context.getAccount());
                        String value = intent.getStringExtra(RESULT_STORE_URI);
                        // The URI goes into both the load and the save bundle, so a reload of the
                        // screen shows it and a later save applies it.
                        context.getTaskerBundle2Load().putString(key, value);
                        context.getTaskerBundle2Save().putString(key, value);
                    }
                }
            };

    public static BaseSetting FOLDER_SIZE =
            new ListSetting("account_display_count") {
                @Override
                protected String getValue(Account2 acct) {
                    return String.valueOf(acct.getDisplayCount());
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    // The list value must be an integer string; anything else makes parseInt throw
                    // NumberFormatException.
                    acct.setDisplayCount(Integer.parseInt(value));
                }
            };

    // Message age
    public static BaseSetting MESSAGE_AGE =
            new ListSetting("account_message_age") {
                @Override
                protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
                    // For accounts without message-age support the value is never bound and the
                    // preference is removed from its group.
                    if (context.getAccount().isMessageAgeSupported()) {
                        super.loadValue(context, preference);
                    } else {
                        context.removePreferences("fetch_general_settings", getKey(null));
                    }
                }

                @Override
                protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                    if (context.getAccount().isMessageAgeSupported()) {
                        super.loadValue(context, preference, bundle);
                    } else {
                        context.removePreferences("fetch_general_settings", getKey(null));
                    }
                }

                @Override
                protected String getValue(Account2 acct) {
                    return String.valueOf(acct.getMaximumPolledMessageAge());
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    // Unsupported accounts ignore the save, so their stored age stays as it was.
                    if (acct.isMessageAgeSupported()) {
                        acct.setMaximumPolledMessageAge(Integer.parseInt(value));
                    }
                }
            };

    public static BaseSetting MESSAGE_SIZE =
            new ListSetting("account_autodownload_size") {

                @Override
                protected String getValue(Account2 acct) {
                    // Converted to a string to match the list's entry values, and parsed back on
                    // save.
                    return String.valueOf(acct.getMaximumAutoDownloadMessageSize());
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setMaximumAutoDownloadMessageSize(Integer.parseInt(value));
                }
            };


    // poll frequency
    public static BaseSetting POLL_FREQUENCY =
            new ListSetting("account_check_frequency") {
                @Override
                protected String getValue(Account2 acct) {
                    // Holds the interval in minutes, kept as its decimal string in the list.
                    return String.valueOf(acct.getAutomaticCheckIntervalMinutes());
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setAutomaticCheckIntervalMinutes(Integer.parseInt(value));
                }
            };

    // folders to poll
    public static BaseSetting POLL_FOLDERS =
            new ListSetting("folder_sync_mode") {

                @Override
                protected String getValue(Account2 acct) {
                    // The list stores the enum constant's name; on save valueOf throws
                    // IllegalArgumentException for a name that is not a FolderMode constant.
                    return acct.getFolderSyncMode().name();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setFolderSyncMode(Account2.FolderMode.valueOf(value));
                }
            };


    public static BaseSetting SYNC_REMOTE_DELETIONS =
            new CheckboxSetting("account_sync_remote_deletetions") {
                @Override
                protected boolean getValue(Account2 acct) {
                    // The account flag is copied to and from the checkbox unchanged.
                    return acct.isSyncRemoteDeletions();
                }

                @Override
                protected void saveValue(Account2 acct, boolean value) {
                    acct.setSyncRemoteDeletions(value);
                }
            };

    public static BaseSetting DELETE_POLICY =
            new ListSetting("delete_policy") {

                @Override
                protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
                    // The entry with value "3" is removed before super binds, so that option is
                    // never offered when the store lacks delete-policy support.
                    if (! isDeletePolicySupported(context.getAccount()))
                        removeListEntry(context, Integer.toString(3));
                    super.loadValue(context, preference);
                }

                @Override
                protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                    if (! isDeletePolicySupported(context.getAccount()))
                        removeListEntry(context, Integer.toString(3));
                    super.loadValue(context, preference, bundle);
                }

                @Override
                protected String getValue(Account2 acct) {
                    int value = acct.getDeletePolicy();
                    // A stored policy of 3 is shown as 0 when unsupported, so the displayed value
                    // always matches an entry that is still in the list.
                    if (! isDeletePolicySupported(acct) && value == 3)
                        value = 0;

                    return Integer.toString(value);
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    // The chosen list value is parsed back to an int and stored as is.
                    acct.setDeletePolicy(Integer.parseInt(value));
                }

                private boolean isDeletePolicySupported(Account2 acct) {
                    boolean supported = false;
                    try {
                        // Any failure to obtain the remote store or ask it is swallowed and reads
                        // as not supported.
                        supported = AccountPollingHelper.getRemoteStore(acct).isDeletePolicySupported();
                    } catch (Exception e) { /* ignore */ }
                    return supported;
                }
            };

    public static BaseSetting EXPUNGE_POLICY =
            new ListSetting("expunge_policy") {

                @Override
                protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
                    // Like message age, the preference is removed from "fetch_general_settings"
                    // instead of being bound when the store cannot report support.
                    if (isExpungePolicySupported(context))
                        super.loadValue(context, preference);
                    else
                        context.removePreferences("fetch_general_settings", getKey(null));

                }

                @Override
                protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                    if (isExpungePolicySupported(context))
                        super.loadValue(context, preference, bundle);
                    else
                        context.removePreferences("fetch_general_settings", getKey(null));
                }

                @Override
                protected String getValue(Account2 acct) {
                    // The expunge policy is kept as a string, so it passes through without
                    // conversion.
                    return acct.getExpungePolicy();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setExpungePolicy(value);
                }

                private boolean isExpungePolicySupported(SettingsConfigurator.PreferenceContext context) {
                    boolean supported = false;
                    try {
                        // The store is looked up again on each call; an exception yields false.
                        supported = AccountPollingHelper.getRemoteStore(context.getAccount()).isExpungePolicySupported();
                    } catch (Exception e) { /* ignore */ }
                    return supported;
                }
            };

    public static BaseSetting PUSH_POLL_ON_CONNECT =
            new CheckboxSetting("push_poll_on_connect") {

                @Override
                protected boolean getValue(Account2 acct) {
                    // The flag is copied to and from the checkbox unchanged.
                    return acct.isPushPollOnConnect();
                }

                @Override
                protected void saveValue(Account2 acct, boolean value) {
                    acct.setPushPollOnConnect(value);
                }
            };


    public static BaseSetting PUSH_MODE =
            new ListSetting("folder_push_mode") {

                @Override
                protected String getValue(Account2 acct) {
                    // Same enum name mapping as the poll folders setting, applied to push mode.
                    return acct.getFolderPushMode().name();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setFolderPushMode(Account2.FolderMode.valueOf(value));
                }
            };


    public static BaseSetting MAX_PUSH_FOLDERS =
            new ListSetting("max_push_folders") {
                @Override
                protected String getValue(Account2 acct) {
                    // Integer count kept as its decimal string in the list.
                    return String.valueOf(acct.getMaxPushFolders());
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setMaxPushFolders(Integer.parseInt(value));
                }
            };

    public static BaseSetting IDLE_REFRESH_PERIOD =
            new ListSetting("idle_refresh_period") {

                @Override
                protected String getValue(Account2 acct) {
                    // Minutes between refreshes, kept as a decimal string in the list.
                    return String.valueOf(acct.getIdleRefreshMinutes());
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setIdleRefreshMinutes(Integer.parseInt(value));
                }
            };


    /**
     * Collects the Tasker entry and every fetch setting above in one array.
     */
    public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
            TASKER_SETTING,
            INCOMING,
            FOLDER_SIZE,
            MESSAGE_AGE,
            MESSAGE_SIZE,
            POLL_FREQUENCY,
            POLL_FOLDERS,
            SYNC_REMOTE_DELETIONS,
            DELETE_POLICY,
            EXPUNGE_POLICY,
            PUSH_POLL_ON_CONNECT,
            PUSH_MODE,
            MAX_PUSH_FOLDERS,
            IDLE_REFRESH_PERIOD,
    };

}
