/*
 * Multi-choice dialog that lets the user pick what to import from a scanned settings file. It
 * shows an optional "global settings" row first, then one row per account in file order. Checked
 * states live in the selection array: it starts all true, each item click updates it, and it is
 * saved across recreation so choices survive rotation. On OK the array is mapped back into a new
 * ImportContents holding the global flag and the chosen accounts. On Cancel the listener gets a
 * null, canceled result.
 */
package com.onegravity.k10.preferences.transfer.importer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.free.R;

import java.util.ArrayList;
import java.util.List;

public final class ImportSelectionDialog extends BaseDialogFragment {
	
	public static ImportSelectionDialog newInstance(final ImportSettings.ImportContents importContents) {
		ImportSelectionDialog dialog = new ImportSelectionDialog();
		Bundle args = new Bundle();
		args.putSerializable("importContents", importContents);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Matches the displayed rows: index 0 is the global row when globalSettings is true, and every
	 * other index i maps to accounts[i - offset].
	 */
	private boolean[] selection;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (selection != null) {
			outState.putSerializable("mSelection", selection);
		}
	}

	@Override
	protected Dialog createDialog(Context context, Bundle savedInstanceState) {
		Bundle args = getArguments();
		
        final ImportSettings.ImportContents importContents = (ImportSettings.ImportContents) args.getSerializable("importContents");
        // Restored before the all-true default below, so a restored selection is not overwritten.
        if (savedInstanceState != null) {
        	selection = (boolean[]) savedInstanceState.getSerializable("mSelection");
        }
       	
		List<String> strings = new ArrayList<String>();
        if (importContents.globalSettings) {
        	strings.add(context.getString(R.string.settings_import_global_settings));
        }
        for (ImportSettings.ImportAccount settingsEntry : importContents.accounts) {
        	strings.add(settingsEntry.name);
        }

        // First showing checks everything; the length equals the row count, so global plus 3
        // accounts gives 4 entries.
        if (selection == null) {
        	selection = new boolean[strings.size()];
        	int len = strings.size();
        	for (int i = 0; i < len; i++) {
        		selection[i] = true;
        	}
        }
        
        AlertDialog dia = new AlertDialog.Builder(context)
		    .setTitle(context.getString(R.string.settings_import_selection))
		    
		    // the second argument is "selection"
		    .setMultiChoiceItems(strings.toArray(new CharSequence[strings.size()]), selection, new DialogInterface.OnMultiChoiceClickListener() {
			    // a user clicks on one of the items
		        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		        	// This array is what OK reads and what onSaveInstanceState stores, so every
		        	// click must be mirrored here.
		        	selection[which] = isChecked;
		        }
		    })
		    
		    // a user clicks on the "OK" button
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		    		List<ImportSettings.ImportAccount> toImport = new ArrayList<ImportSettings.ImportAccount>();
		    		boolean includeGlobals = false;
		    		
		    		// The offset skips the global row so row i maps to account i - offset.
		    		// Example: with global present and selection {false,true,false,true},
		    		// includeGlobals is false and accounts 0 and 2 are imported.
		    		int offset = 0;
		        	if (importContents.globalSettings) {
		        		offset = 1;
		        	}
		    		if (selection != null) {
		    			if (importContents.globalSettings) {
		    				includeGlobals = selection[0];
		    			}
		    			for (int i = offset, len = selection.length; i < len; i++) {
		    				if (selection[i]) {
		    					toImport.add(importContents.accounts.get(i-offset));
		    				}
		    			}
		    		}
		    		
		            // Even an empty selection produces a non-null ImportContents, so the activity
		            // still moves on to the import step.
		            ImportSettings.ImportContents importContents2Process = new ImportSettings.ImportContents(includeGlobals, toImport); 
		            notifyListener(importContents2Process, false);
		        }
		    })

		    // a user clicks on the "Cancel" button
		    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            notifyListener(null, true);
		        }
		    }).create(); 
        
        // Stops a tap outside the dialog from dismissing it without reporting a result.
        dia.setCanceledOnTouchOutside(false);
        return dia;
	}

}
