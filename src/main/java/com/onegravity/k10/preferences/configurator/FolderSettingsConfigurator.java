/*
 * Edits the per-folder options of one account's folder: top-group membership and the display, sync
 * and push classes. The constructor opens the LocalFolder from the account's local store in APPEND
 * mode. If that fails, folder stays null, and breadcrumbs, loading and saving then skip their
 * work. loadSettings fills the four preference fields that saveSettings reads, so a save has to
 * come after a load. After writing, pushers are restarted when the folder's effective class
 * changed, or when its display class changed while the folder has a class.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.mail.core.store.AccountPollingHelper;
import com.mail.core.local.LocalFolder;
import com.k10.contacts.Logger;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Folder.FolderClass;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.free.R;
import com.onegravity.k10.service.MailService;

public class FolderSettingsConfigurator extends SettingsConfigurator {
    private String folderName;

    private LocalFolder folder;

    private CheckBoxPreference topGroupPreference;
    private ListPreference syncModePreference;
    private ListPreference displayModePreference;
    private ListPreference pushModePreference;

    public FolderSettingsConfigurator(Account2 account, String folderName) {
        super(account);
        this.folderName = folderName;

        try {
            folder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), this.folderName, true);
            folder.open(Folder.WriteMode.APPEND);
        } catch (LocalStoreException e) {
            Logger.error("K-@", "Unable to edit folder " + folderName + " preferences", e);
            // A null folder marks the folder as unusable, and the null checks in setupBreadcrumbs,
            // loadSettings and saveSettings rely on this.
            folder = null;
        }
    }

    /**
     * This Configurator does not use any list navigation, so this method simply returns false.
     */
    @Override
    public boolean useListNavigation(PreferenceContext pc) {
        return false;
    }

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        if (folder != null) {
            pc.onSetTitle(getAccount().getDescription(), FolderItem.displayName(folder));
        }
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        if (folder != null) {
            pc.addPreferencesFromResource(R.xml.settings_folder);

            // LocalFolder in top group
            topGroupPreference = (CheckBoxPreference) pc.findPreference("folder_settings_in_top_group");
            // The cast needs settings_folder to hold a CheckBoxPreference under this key, and the
            // XML must be inflated first or findPreference finds nothing.
            topGroupPreference.setChecked(folder.isInTopGroup());

            // LocalFolder Display Mode
            displayModePreference = setupListPreference(pc, "folder_settings_folder_display_mode", folder.getDisplayClass().name());

            // LocalFolder Sync Mode
            syncModePreference = setupListPreference(pc, "folder_settings_folder_sync_mode", folder.getSyncClass().name());

            // LocalFolder PUSH Mode
            pushModePreference = setupListPreference(pc, "folder_settings_folder_push_mode", folder.getPushMode().name());
            // Push mode stays on screen but is disabled when the account has no push support;
            // saveSettings still reads its value and writes it back.
            pushModePreference.setEnabled(getAccount().isPushSupported());
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        // nothing was loaded if the folder could not be opened
        if (folder == null) {
            // The result is the same as after a real save, so callers cannot tell that nothing was
            // written.
            return new SaveResult(false, false, false);
        }
        try {
            /** LocalFolder in top group */
            folder.setInTopGroup(topGroupPreference.isChecked());

            /** LocalFolder Display Mode, Sync Mode, Push Mode */
            FolderClass effectiveClass = folder.getEffectiveClass();
            FolderClass displayMode = folder.getDisplayClass();

            // The list values are FolderClass constant names, seeded from name() in loadSettings,
            // so valueOf maps them straight back to the enum.
            folder.setDisplayMode(FolderClass.valueOf(displayModePreference.getValue()));
            folder.setSyncMode(FolderClass.valueOf(syncModePreference.getValue()));
            folder.setPushMode(FolderClass.valueOf(pushModePreference.getValue()));

            SharedPreferences.Editor editor = prefs.edit();
            // folder.save writes into the editor, and commit stores it synchronously before the
            // change check below.
            folder.save(editor);
            editor.commit();

            FolderClass effectiveClassNew = folder.getEffectiveClass();
            FolderClass displayModeNew = folder.getDisplayClass();
            // Example: the display class changes while the effective class stays the same and is
            // not NO_CLASS, so pushers restart; if the effective class is NO_CLASS and only the
            // display class changes, they do not.
            if (effectiveClass != effectiveClassNew
                    || (effectiveClassNew != FolderClass.NO_CLASS && displayMode != displayModeNew)) {
                MailService.restartPushers(pc.getActivity());
            }

        } catch (LocalStoreException e) {
            // A store error is only logged, and the caller receives the same SaveResult as on
            // success.
            Logger.error("K-@", "Saving folder settings failed", e);
        }

        return new SaveResult(false, false, false);
    }

}
