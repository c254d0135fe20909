/*
 * Background task that scans a settings file, from a content Uri or an app asset. It returns the
 * ImportContents describing the file's global settings and accounts, which the activity then
 * offers for selection. Any failure to open or parse is logged and yields null, which the activity
 * shows as an import failure.
 */
package com.onegravity.k10.preferences.transfer.importer;

import android.content.Context;
import android.net.Uri;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.TaskProgressDialog;
import com.onegravity.k10.free.R;

import java.io.InputStream;

public final class ReadSettingsTask implements TaskProgressDialog.Task {

	/**
	 * Each constructor sets only one of these sources; execute uses uri whenever it is non-null.
	 */
	private Uri uri;
	private String assetFile;
	
	public ReadSettingsTask(Uri uri) {
		this.uri = uri;
	}
	
	public ReadSettingsTask(String assetFile) {
		this.assetFile = assetFile;
	}

	@Override
	public String getTitle() {
		return K10Application.getResourceString(R.string.settings_import_dialog_title);
 	}

	@Override
	public String getMessage() {
		return K10Application.getResourceString(R.string.settings_import_scanning_file);
 	}

	@Override
	public Object execute(TaskProgressDialog taskDialog) {
		ImportSettings.ImportContents importContents = null;
		InputStream inputStream = null;
        Context context = K10Application.getAppContext();
        try {
        	if (uri != null) {
        		inputStream = context.getContentResolver().openInputStream(uri);
        	} else {
        		inputStream = context.getAssets().open(assetFile);
        	}
        	// importContents stays null if opening or parsing throws.
        	importContents = ImportSettings.readContents(inputStream);
        } catch (Exception e) {
        	Logger.warn("K-@", e.getMessage(), e);
        } finally {
        	// Closes the stream on every path, including when it was never opened and is still
        	// null.
        	ActivityHelper.closeQuietly(inputStream);
        }
        return importContents;
	}

}
