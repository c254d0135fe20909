/*
 * Runs the settings export as a task behind a progress dialog. execute calls the exporter with the
 * globals flag, account set and target directory given to the constructor. It wraps the outcome in
 * an ExportResult, which carries the exporter's returned path on success or the exception's
 * message on failure.
 */
package com.onegravity.k10.preferences.transfer.exporter;

import android.net.Uri;

import com.common.android.error.ExportException;
import com.k10.contacts.Logger;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.TaskProgressDialog;
import com.onegravity.k10.free.R;

import java.util.Set;

public final class ExportFragment implements TaskProgressDialog.Task {

    /**
     * Null when the activity was started without an account; passed to the exporter as is.
     */
    private final Set<String> accountUuids;
    private final boolean exportGlobals;
    private final Uri directory;

    @Override
    public final Object execute(TaskProgressDialog task) {
        return exportSettings();
    }

    public ExportFragment(boolean exportGlobals, Set<String> accountUuids, Uri directory) {
        this.exportGlobals = exportGlobals;
        this.accountUuids = accountUuids;
        this.directory = directory;
    }

    @Override
    public final String getTitle() {
        return K10Application.getResourceString(R.string.settings_export_dialog_title);
    }

    @Override
    public final String getMessage() {
        return K10Application.getResourceString(R.string.settings_exporting);
    }

    /**
     * Export the application settings.
     * The result isn't null, it's either based on success or failure.
     */
    private ExportResult exportSettings() {
        boolean success = true;
        String path = null;
        try {
            path = SettingsExporter.export(exportGlobals, accountUuids, directory);
        } catch (ExportException e) {
            Logger.warn("K-@", "Exception during export", e);
            success = false;
            // The path slot now holds error text, so readers must check isSuccess before treating
            // the message as a file name.
            path = e.getMessage();
        }
        return new ExportResult(success, path);
    }
}
