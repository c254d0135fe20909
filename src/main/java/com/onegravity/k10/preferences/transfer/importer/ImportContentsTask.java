/*
 * Background task that imports the user's chosen settings from either a content Uri or an app
 * asset file. The constructors record the source and copy the selection (global flag plus account
 * ids) out of ImportContents. execute opens the stream and passes it, with that selection, to
 * ImportSettings.importFrom. It returns the results, or null on any exception, which the activity
 * then reports as an import failure.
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
import java.util.ArrayList;
import java.util.List;

public final class ImportContentsTask implements TaskProgressDialog.Task {
	
	/**
	 * Each constructor sets only one of uri and assetFile; execute uses uri whenever it is
	 * non-null.
	 */
	private Uri uri;
	private String assetFile;
	
	private boolean selectionLoaded;
	private boolean includeGlobal;
	private List<String> accountNames;
	
	private ImportSettings.ImportResults importResults;
	
	public ImportContentsTask(ImportSettings.ImportContents importContents, Uri uri) {
		this.uri = uri;
		loadSelection(importContents);
	}
	
	public ImportContentsTask(ImportSettings.ImportContents importContents, String assetFile) {
		this.assetFile = assetFile;
		loadSelection(importContents);
	}
	
	private void loadSelection(ImportSettings.ImportContents importContents) {
		includeGlobal = importContents.globalSettings;
     	// Collects the id of each selected account, and these ids are what importFrom receives.
     	accountNames = new ArrayList<String>();
        for (ImportSettings.ImportAccount settingsEntry : importContents.accounts) {
        	accountNames.add(settingsEntry.id);
        }
        selectionLoaded = true;
	}

	@Override
	public String getTitle() {
		return K10Application.getResourceString(R.string.settings_import_dialog_title);
 	}

	@Override
	public String getMessage() {
		return K10Application.getResourceString(R.string.settings_importing);
 	}

	@Override
	public Object execute(TaskProgressDialog taskDialog) {
		InputStream inputStream = null;
        Context context = K10Application.getAppContext();
        try {
        	if (uri != null) {
        		inputStream = context.getContentResolver().openInputStream(uri);
        	} else {
        		inputStream = context.getAssets().open(assetFile);
        	}
        	
			// The result is also kept in the field; the catch resets it to null so an earlier
			// result is never returned after a failure.
			importResults = ImportSettings.importFrom(inputStream, includeGlobal, accountNames, selectionLoaded);
			
        } catch (Exception e) {
        	Logger.warn("K-@", e.getMessage(), e);
        	importResults = null;
        } finally {
        	// Runs on both success and failure; the stream is still null if opening it threw.
        	ActivityHelper.closeQuietly(inputStream);
        }
        
        return importResults;
 	}

}
