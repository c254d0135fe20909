/*
 * Declares the account folder settings as shared static list settings and an AsyncTask that fills
 * the folder lists with the account's remote folders. Mode settings store enum names, while folder
 * settings store folder names, with the localized inbox label mapped to the account's inbox
 * folder. The task's constructor asks the remote store whether it has remote folders and, if not,
 * removes the five special-folder preferences from the "folders" group. The background step builds
 * one entry array with "-NONE-" first, then the folder display names without the outbox, and
 * onPostExecute installs it into the lists still present.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.k10.mail.message.Folder;
import com.mail.core.store.AccountPollingHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountFolderSettings {

    public static TaskerSetting TASKER_SETTING =
            new TaskerSetting("tasker_account_folders", R.string.account_settings_folders) {};

    public static BaseSetting DISPLAY_MODE =
            new ListSetting("folder_display_mode") {
                @Override
                protected String getValue(Account2 acct) {
                    // The list holds FolderMode constant names; valueOf on save throws for an
                    // unknown name.
                    return acct.getFolderDisplayMode().name();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setFolderDisplayMode(Account2.FolderMode.valueOf(value));
                }
            };

    public static BaseSetting TARGET_MODE =
            new ListSetting("folder_target_mode") {
                @Override
                protected String getValue(Account2 acct) {
                    return acct.getFolderTargetMode().name();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setFolderTargetMode(Account2.FolderMode.valueOf(value));
                }
            };


    public static BaseSetting SEARCHABLE_FOLDERS =
            new ListSetting("searchable_folders") {
                @Override
                protected String getValue(Account2 acct) {
                    // Uses FolderType rather than FolderMode, so its entry values must be
                    // FolderType names.
                    return acct.getSearchableFolders().name();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setSearchableFolders(Account2.FolderType.valueOf(value));
                }
            };

    public static BaseSetting AUTO_EXPAND_FOLDER =
            new ListSetting("account_setup_auto_expand_folder") {

                @Override
                protected String getValue(Account2 acct) {
                    return acct.getDefaultFolderName();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    // The localized inbox label is mapped to the account's inbox folder name
                    // before it is stored.
                    acct.setAutoExpandFolderName(resolveAutoExpandFolder(acct, value));
                }

                // Overridden so the bundle receives the resolved name instead of the raw list
                // value; selecting the inbox label stores the account's inbox folder name.
                @Override
                protected boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                    Account2 acct = context.getAccount();
                    String oldValue = getValue(acct);
                    String newValue = resolveAutoExpandFolder(acct, ((ListPreference) preference).getValue());
                    bundle.putString(getKey(acct), newValue);
                    return oldValue != null && newValue != null && ! oldValue.equals(newValue);
                }

                private String resolveAutoExpandFolder(Account2 acct, String folder) {
                    String inbox = K10Application.getResourceString(R.string.special_mailbox_name_inbox);
                    // Any folder other than the inbox label is returned unchanged, including
                    // "-NONE-".
                    return inbox.equals(folder) ? acct.getInboxFolderName() : folder;
                }
            };

    public static BaseSetting ARCHIVE_FOLDER =
            new ListSetting("archive_folder") {
                @Override
                protected String getValue(Account2 acct) {
                    return acct.getArchiveFolderName();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    // Folder names pass straight through; the list's values come from the remote
                    // folder display names.
                    acct.setArchiveFolderName(value);
                }
            };

    public static BaseSetting DRAFTS_FOLDER =
            new ListSetting("drafts_folder") {
                @Override
                protected String getValue(Account2 acct) {
                    return acct.getDraftsFolderName();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setDraftsFolderName(value);
                }
            };

    public static BaseSetting SENT_FOLDER =
            new ListSetting("sent_folder") {
                @Override
                protected String getValue(Account2 acct) {
                    return acct.getSentFolderName();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setSentFolderName(value);
                }
            };

    public static BaseSetting SPAM_FOLDER =
            new ListSetting("spam_folder") {
                @Override
                protected String getValue(Account2 acct) {
                    return acct.getSpamFolderName();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setSpamFolderName(value);
                }
            };

    public static BaseSetting TRASH_FOLDER =
            new ListSetting("trash_folder") {
                @Override
                protected String getValue(Account2 acct) {
                    return acct.getTrashFolderName();
                }

                @Override
                protected void saveValue(Account2 acct, String value) {
                    acct.setTrashFolderName(value);
                }
            };


    public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
            TASKER_SETTING,
            DISPLAY_MODE,
            TARGET_MODE,
            SEARCHABLE_FOLDERS,
            AUTO_EXPAND_FOLDER,
            ARCHIVE_FOLDER,
            DRAFTS_FOLDER,
            SENT_FOLDER,
            SPAM_FOLDER,
            TRASH_FOLDER,
    };

    /**
     * Same as ALL_SETTINGS but without DISPLAY_MODE.
     */
    public static final BaseSetting[] ALL_SETTINGS_NO_DISPLAY_MODE = new BaseSetting[] {
            TASKER_SETTING,
            TARGET_MODE,
            SEARCHABLE_FOLDERS,
            AUTO_EXPAND_FOLDER,
            ARCHIVE_FOLDER,
            DRAFTS_FOLDER,
            SENT_FOLDER,
            SPAM_FOLDER,
            TRASH_FOLDER,
    };


    /**
     * Asynchronously fetch the list of remote folders and populate the folder selection fields on
     * the page accordingly.
     */
    public static class PopulateFolderPrefsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as an empty list so the loops in doInBackground still run if fetching the folders
         * fails.
         */
        private List<? extends Folder> remoteFolders = new LinkedList<Folder>();

        /**
         * Stays false when the remote store lookup throws, which also removes the special-folder
         * preferences.
         */
        private boolean hasRemoteFolders;
        private String[] entryValues;
        private String[] entries;
        private Account2 account;
        private SettingsConfigurator.PreferenceContext preferenceContext;

        public PopulateFolderPrefsTask(final SettingsConfigurator.PreferenceContext context) {
            preferenceContext = context;
            account = context.getAccount();

            // The store lookup runs in the constructor, on the thread that creates the task.
            try {
                hasRemoteFolders = AccountPollingHelper.getRemoteStore(account).hasRemoteFolders();
            } catch (Exception e) {
                Logger.error("K-@", "Could not get remote store", e);
            }

            if (! hasRemoteFolders) {
                context.removePreferences("folders", ARCHIVE_FOLDER.getKey(null));
                context.removePreferences("folders", DRAFTS_FOLDER.getKey(null));
                context.removePreferences("folders", SENT_FOLDER.getKey(null));
                context.removePreferences("folders", SPAM_FOLDER.getKey(null));
                context.removePreferences("folders", TRASH_FOLDER.getKey(null));
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // On failure remoteFolders keeps its earlier value, the empty list, and only
                // "-NONE-" is offered.
                remoteFolders = AccountPollingHelper.getRemoteStore(account).getFolders(false);
            } catch (Exception e) { /* ignore */ }
            // Remove the folder that must not be offered for selection
            for (Iterator<? extends Folder> iter = remoteFolders.iterator(); iter.hasNext(); ) {
                Folder folder = iter.next();
                // The outbox is matched by display name and removed through the iterator so
                // iteration stays valid.
                if (Account2.getOutboxFolderName().equals(folder.getDisplayName())) {
                    iter.remove();
                }
            }

            // One extra slot holds "-NONE-" at index 0; three remote folders give arrays of length
            // 4.
            entryValues = new String[remoteFolders.size() + 1];
            entries = new String[remoteFolders.size() + 1];
            int i = 0;
            entryValues[i] = "-NONE-";
            entries[i] = "-NONE-";
            i++;
            // The display name serves as both label and stored value for each folder.
            for (Folder folder : remoteFolders) {
                entries[i] = folder.getDisplayName();
                entryValues[i] = folder.getDisplayName();
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The auto-expand list is always filled; the other five only when their preferences
            // were kept in the constructor.
            populateListPreference(AUTO_EXPAND_FOLDER);

            if (hasRemoteFolders) {
                populateListPreference(ARCHIVE_FOLDER);
                populateListPreference(DRAFTS_FOLDER);
                populateListPreference(SENT_FOLDER);
                populateListPreference(SPAM_FOLDER);
                populateListPreference(TRASH_FOLDER);
            }
        }

        private void populateListPreference(BaseSetting setting) {
            // The current value is read before the entries are replaced so it can be reselected
            // afterwards.
            String value = ((ListPreference) setting.getPreference(preferenceContext)).getValue();
            ListPreference lp = (ListPreference) setting.getPreference(preferenceContext);
            if (lp != null) {
                try {
                    // An open dialog is closed so it does not keep showing the old entries; a null
                    // dialog just throws and is ignored.
                    lp.getDialog().dismiss();
                } catch (Exception e) { /* ignore */ }
                lp.setEntries(entries);
                lp.setEntryValues(entryValues);
                // Restores the earlier value; the summary then shows its label, or null if the
                // value is no longer among the entries.
                lp.setValue(value);
                lp.setSummary(lp.getEntry());
                lp.setOnPreferenceChangeListener(new ListSetting.ListPreferenceChangeListener(lp, null));
                // The list is enabled only once its entries are in place.
                lp.setEnabled(true);
            }
        }
    }
}
