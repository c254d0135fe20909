/*
 * Runs the whole settings import as a sequence of steps: pick a file (or use an asset named in the
 * intent), scan it, let the user choose what to import, run the import, and confirm. Each step's
 * outcome is held in a field that stays null until that step completes. applyTheme checks these
 * fields in order and launches whichever step comes next, and onResult stores each step's outcome
 * and calls applyTheme again. onActivityResult handles the file picker. All state is saved and
 * restored, so the flow resumes at the same step after recreation.
 */
package com.onegravity.k10.preferences.transfer.importer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10DialogActivity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.free.R;

import java.io.File;

public class ImportSettingsActivity extends K10DialogActivity implements ResultListener {

	/**
	 * Separate request codes for the pick-file action and for ACTION_GET_CONTENT, because
	 * onActivityResult reads the picked file differently for each.
	 */
	private static final int REQUEST_CODE_PICK_FILE = 34;
	private static final int REQUEST_CODE_PICK_FILE_8 = 35;
	
	/**
	 * A result arriving with this code is passed straight through as this activity's result.
	 */
	private static final int REQUEST_CODE_PASS_RESULT_BACK = 36;

	private static final String EXTRA_ASSET = "EXTRA_ASSET";
	
	/**
	 * Fragment tags double as step identifiers: onResult branches on the tag of whichever fragment
	 * reported.
	 */
	private static final String ID_02_READ_SETTINGS_FRAGMENT = "ID_02_READ_SETTINGS_FRAGMENT";
	private static final String ID_02_READ_SETTINGS_ERROR_FRAGMENT = "ID_02_READ_SETTINGS_ERROR_FRAGMENT";
	private static final String ID_03_PICK_SETTINGS_FRAGMENT = "ID_03_PICK_SETTINGS_FRAGMENT";
	private static final String ID_04_IMPORT_SETTINGS_FRAGMENT = "ID_04_IMPORT_SETTINGS_FRAGMENT";
	private static final String ID_04_IMPORT_SETTINGS_ERROR_FRAGMENT = "ID_04_IMPORT_SETTINGS_ERROR_FRAGMENT";
	private static final String ID_05_CONFIRMATION_FRAGMENT = "ID_05_CONFIRMATION_FRAGMENT";
	
	/**
	 * Set once an error dialog is shown; it stops applyTheme from launching steps and makes the
	 * next result simply finish.
	 */
	private boolean showError = false;
	/**
	 * Prevents a second picker launch, because applyTheme runs on every resume, including the one
	 * while the picker is still in front.
	 */
	private boolean waitingForFile = false;
	
	private Uri pickedUri;
	private String assetFile;
	private ImportSettings.ImportContents importContents; 
	private ImportSettings.ImportContents importContentsSelection;
	private ImportSettings.ImportResults importResults;
	
	/**
	 * Passing an asset name skips file picking, since applyTheme only opens a picker when both uri
	 * and asset are null.
	 */
	public static Intent createIntent(Context context, String assetFile) {
		Intent i = new Intent(context, ImportSettingsActivity.class);
		i.putExtra(EXTRA_ASSET, assetFile);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default result, so any exit other than a completed confirmation reports cancellation.
		setResult(RESULT_CANCELED);
		
		if (savedInstanceState != null) {
			pickedUri = savedInstanceState.getParcelable("mUri");
			assetFile = savedInstanceState.getString("mAssetFile");
	    	importContents = (ImportSettings.ImportContents) savedInstanceState.getSerializable("mImportContents");
	    	importContentsSelection = (ImportSettings.ImportContents) savedInstanceState.getSerializable("mImportContentsSelection");
	    	importResults = (ImportSettings.ImportResults) savedInstanceState.getSerializable("mImportResults");
	    	waitingForFile = savedInstanceState.getBoolean("mWaiting4File2BPicked");
	    	showError = savedInstanceState.getBoolean("mShowError");
		} else {
			assetFile = getIntent().getStringExtra(EXTRA_ASSET);
		}        
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Resuming is the single entry into the step sequence, and it also runs after the file
		// picker returns.
		applyTheme();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("mUri", pickedUri);
        outState.putString("mAssetFile", assetFile);
        outState.putSerializable("mImportContents", importContents);
        outState.putSerializable("mImportContentsSelection", importContentsSelection);
        outState.putSerializable("mImportResults", importResults);
        outState.putBoolean("mWaiting4File2BPicked", waitingForFile);
        outState.putBoolean("mShowError", showError);
    }

	/**
	 * The order of checks matters: a later field only becomes non-null after earlier steps
	 * succeed, so the first null field identifies the current step.
	 */
	private void applyTheme() {
    	if (showError) {
    		//
    		// error status -> don't do anything here
    		//
    		
    	} else if (pickedUri == null && assetFile == null) {
    		//
    		// file to import from hasn't been picked yet
    		//
    		
    		if (!waitingForFile) {
    			waitingForFile = true;
    			
    			// Uses the system content chooser first; falls back to the pick-file intent when
    			// GET_CONTENT is unsupported or no app can handle it.
    			boolean fallback = !K10Application.supportsGetContent();
    			if (! fallback) {		        		
	        		Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
		        		.addCategory(Intent.CATEGORY_OPENABLE)
		        		.setType("*/*")
		        		.putExtra("org.openintents.extra.TITLE", getString(R.string.settings_import));
	        		if (K10Application.isIntentAvailable(intent)) {
	        			startActivityForResult(Intent.createChooser(intent, getString(R.string.settings_import)), REQUEST_CODE_PICK_FILE_8);
	        		} else {
	        			fallback = true;
	        		}
    			}
    			if (fallback) {
    		    	startActivityForResult(new Intent("org.openintents.action.PICK_FILE_K10")
		    			.addCategory(Intent.CATEGORY_DEFAULT)
		    			.setType("file/*")
		    			.putExtra("org.openintents.extra.TITLE", getString(R.string.settings_import))
		    			.putExtra("org.openintents.extra.THEME", K10Application.getAppTheme().isDark() ? "Theme.Dark" : "Theme.Light")
		    			, REQUEST_CODE_PICK_FILE);
    			}
    		}
    		
    	} else if (importContents == null) {
    		//
    		// file picked -> read settings from file via Task
    		//
    		
    		if (pickedUri != null) {
    			showOptionsDialog(ID_02_READ_SETTINGS_FRAGMENT, new ReadSettingsTask(pickedUri));
    		} else {
    			showOptionsDialog(ID_02_READ_SETTINGS_FRAGMENT, new ReadSettingsTask(assetFile));
    		}
    		
    	} else if (importContentsSelection == null) {
    		//
    		// importContents set -> show selection dialog to pick settings (global/accounts)
    		//
    		
    		showDialog(ID_03_PICK_SETTINGS_FRAGMENT, ImportSelectionDialog.newInstance(importContents));
    		
    	} else if (importResults == null) {
    		//
    		// settings selected -> import settings via Task
    		//
    		
    		if (pickedUri != null) {
    			showOptionsDialog(ID_04_IMPORT_SETTINGS_FRAGMENT, new ImportContentsTask(importContentsSelection, pickedUri));
    		} else {
    			showOptionsDialog(ID_04_IMPORT_SETTINGS_FRAGMENT, new ImportContentsTask(importContentsSelection, assetFile));
    		}
    		
    	} else {
    		//
    		// settings imported -> show confirmation dialog.  
    		//
    		
    		int impAccounts = importResults.importedAccounts.size();        		
    		// The name shown to the user is the last path segment of the picked Uri, or else the
    		// asset name.
    		String filename = pickedUri != null ? pickedUri.getLastPathSegment() : assetFile;
    		// When no accounts were imported, a plain message is shown instead of the per-account
    		// list.
    		if (impAccounts == 0) {
    			ActivityHelper.showMessageDialog(this, ID_05_CONFIRMATION_FRAGMENT, R.string.settings_import_success_header, R.string.settings_import_global_settings_success, filename);
    		} else {
    			showDialog(ID_05_CONFIRMATION_FRAGMENT, ImportConfirmationDialog.newInstance(importResults, filename));
    		}
    	}       	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_PASS_RESULT_BACK) {
			
			// pass on the result code
			setResult(resultCode);
			finish();
			
		} else {
			// For any code other than the pass-back one, a non-OK result or missing data ends the
			// activity.
			if (resultCode != RESULT_OK || data == null) {
				finish();
			} else {
				waitingForFile = false;
				
				if (requestCode == REQUEST_CODE_PICK_FILE) {
		            String[] result = data.getStringArrayExtra("org.openintents.result.PICK_FILE_K10");
		            // The pick-file result is a string array of paths and only the first is used;
		            // if it is empty, pickedUri stays null and the next resume opens the picker
		            // again.
		            String file = result != null && result.length > 0 ? result[0] : null;
					if (file != null) {
						pickedUri = Uri.fromFile(new File(file));
					}
				} else if (requestCode == REQUEST_CODE_PICK_FILE_8) {
					// Sets the Uri here; the resume that follows then moves the flow on to
					// scanning.
					pickedUri = data.getData();
				}
			}
		}
	}
	
	@Override
	public boolean onResult(Fragment fragment, Object result, boolean canceled) {
		String tag = fragment.getTag();
		// Removed first, so the reporting fragment is not restored along with the activity.
		removeFragment(tag);

		boolean handled = true;
		// A canceled result, or any result arriving after an error dialog (that dialog being
		// dismissed), ends the flow.
		if (showError || canceled) {
			//
			// error status or canceled -> finish
			//
			
			finish();
			handled = false;
			
		} else if (ID_02_READ_SETTINGS_FRAGMENT.equals(tag)) {
			//
			// settings read from file -> show error or continue
			//
			
			importContents = (ImportSettings.ImportContents) result;
			// Null means scanning failed; the error dialog's own result later finishes the
			// activity through the showError branch.
			if (importContents == null) {
				String filename = pickedUri != null ? pickedUri.getLastPathSegment() : assetFile;
				ActivityHelper.showMessageDialog(this, ID_02_READ_SETTINGS_ERROR_FRAGMENT, R.string.settings_import_failed_header, R.string.settings_import_failure, filename);
				showError = true;
			} else {
				applyTheme();
			}
			
		} else if (ID_03_PICK_SETTINGS_FRAGMENT.equals(tag)) {
			//
			// settings picked -> finish if there is no selection, else continue
			
			importContentsSelection = (ImportSettings.ImportContents) result;
			if (importContentsSelection == null) {
				finish();
			} else {
				applyTheme();
			}
			
		} else if (ID_04_IMPORT_SETTINGS_FRAGMENT.equals(tag)) {
			//
			// settings imported -> show error or continue
			
			importResults = (ImportSettings.ImportResults) result;
			if (importResults == null) {
				String filename = pickedUri != null ? pickedUri.getLastPathSegment() : assetFile;
				ActivityHelper.showMessageDialog(this, ID_04_IMPORT_SETTINGS_ERROR_FRAGMENT, R.string.settings_import_failed_header, R.string.settings_import_failure, filename);
				showError = true;
			} else {
				applyTheme();
			}
			
		} else if (ID_05_CONFIRMATION_FRAGMENT.equals(tag)) {
			//
			// import confirmed -> return RESULT_OK
			//
			
			setResult(RESULT_OK);
			// When embedded in a parent activity, OK is reported to the parent so the caller sees
			// success.
			if (getParent() == null) {
				setResult(RESULT_OK);
			} else {
				getParent().setResult(RESULT_OK);
			}
			finish();
		} else {
			handled = false;
		}
		return handled;
	}
	
}
