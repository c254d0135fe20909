/*
 * Drives a settings export in three steps: pick a directory, run the export task in a progress
 * dialog, then confirm with the exported file's name. showExportStep picks the step from which of
 * directory and fileName are still null. It runs on every onPostResume and after each export
 * result, so these fields are the flow's state. They are saved and restored across recreation,
 * along with the account, the globals flag and the error flag. RESULT_OK is set only when the
 * confirmation dialog returns uncancelled; every other exit leaves the result cancelled.
 */
package com.onegravity.k10.preferences.transfer.exporter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.FolderPicker;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ExportSettingsActivity extends K10Activity implements ResultListener {

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ExportSettingsActivity.class);
        // No account extra is set, so account stays null and no account uuid set is built.
        i.putExtra("EXTRA_EXPORT_GLOBALS", true);
        return i;
    }

    private Account2 account;
    private boolean exportGlobals;
    /**
     * Set after a failed export; from then on no further step is shown, and the next dialog result
     * finishes the activity.
     */
    private boolean showError = false;
    private Uri directory;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, -1);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String accountUuid = intent.getStringExtra("EXTRA_EXPORT_ACCOUNT");
            if (accountUuid != null) {
                account = Preferences.getAccount(accountUuid);
            }

            // Exports globals when the extra is absent.
            exportGlobals = intent.getBooleanExtra("EXTRA_EXPORT_GLOBALS", true);
        } else {
            account = ActivityHelper.restoreAccount(savedInstanceState, "EXTRA_EXPORT_ACCOUNT");
            exportGlobals = savedInstanceState.getBoolean("EXTRA_EXPORT_GLOBALS");

            // These keys are written only when non-null, so absent keys restore as null and the
            // flow resumes at the same step.
            directory = savedInstanceState.getParcelable("mDirectory");
            fileName = savedInstanceState.getString("mFileName");
            showError = savedInstanceState.getBoolean("mShowError");
        }

        // Any exit before the confirmation reports a cancel to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // onActivityResult runs before resume, so a directory just chosen in the picker is stored
        // before the next step is picked.
        if (!isFinishing()) {
            showExportStep();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ActivityHelper.saveAccount(outState, account, "EXTRA_EXPORT_ACCOUNT");
        outState.putBoolean("EXTRA_EXPORT_GLOBALS", exportGlobals);

        if (directory != null) {
            outState.putParcelable("mDirectory", directory);
        }
        if (fileName != null) {
            outState.putString("mFileName", fileName);
        }
        outState.putBoolean("mShowError", showError);
    }

    /**
     * Present the next step to export settings
     */
    private void showExportStep() {
        if (!showError) {
            if (directory == null) {
                //choose the directory to export the settings to (request code 37)
                FolderPicker.pickDirectory(this, null, 37);
            } else if (fileName == null) {
                // Stays null without an account; otherwise the set holds only that account's uuid.
                Set<String> accountUuids = null;
                if (account != null) {
                    accountUuids = new HashSet<>();
                    accountUuids.add(account.getUuid());
                }
                ExportFragment fragment = new ExportFragment(exportGlobals, accountUuids,
                                                             directory);
                showOptionsDialog("ID_01_EXPORT_SETTINGS_FRAGMENT", fragment);
            } else {
                ActivityHelper.showMessageDialog(this, "ID_02_CONFIRMATION_FRAGMENT",
                                                 R.string.settings_export_success_header,
                                                 R.string.settings_export_success, fileName);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 37) {
            Uri rawImageUri = data != null ? data.getData() : null;
            if (resultCode == RESULT_OK && (rawImageUri != null)) {
                DocumentFile dir = FolderPicker.getDirectoryFromUri(rawImageUri);
                // A plain path is used only when the picker yields no DocumentFile; it becomes a
                // file URI, otherwise the DocumentFile's own URI is kept.
                String pathExport = dir == null ? rawImageUri.getPath() : null;
                Uri uriExport = null;
                if (pathExport != null) {
                    uriExport = Uri.fromFile(new File(pathExport));
                } else if (dir != null) {
                    uriExport = dir.getUri();
                }

                directory = uriExport;
            } else {
                // Ends the activity instead of reopening the picker on the next resume.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public final boolean onResult(Fragment target, Object result, boolean cancelled) {
        boolean handled = true;

        String tag = target.getTag();
        removeFragment(tag);

        if (!cancelled && !showError) {
            // On success, the path stored as fileName makes the next showExportStep show the
            // confirmation. On failure, the error dialog is shown and showError stops any further
            // step.
            if ("ID_01_EXPORT_SETTINGS_FRAGMENT".equals(tag) && result != null) {
                ExportResult exportResult = (ExportResult) result;
                String message = exportResult.getMessage();
                if (exportResult.isSuccess()) {
                    fileName = message;
                } else {
                    ActivityHelper.showMessageDialog(this, "ID_01_EXPORT_SETTINGS_ERROR_FRAGMENT",
                                                     R.string.settings_export_failed_header,
                                                     R.string.settings_export_failure, message);
                    showError = true;
                }
                showExportStep();
            } else if ("ID_02_CONFIRMATION_FRAGMENT".equals(tag)) {
                // Reached when the confirmation dialog returns without cancelling, which ends the
                // flow successfully.
                setResult(RESULT_OK);
                finish();
            } else {
                handled = false;
            }
        } else {
            // Covers a cancelled dialog and any result after a failure, such as the error dialog
            // closing. The activity ends with its result still cancelled.
            removeFragment(tag);
            finish();
            handled = false;
        }

        return handled;
    }

}
