/*
 * Builds the success dialog shown after an import: a header naming how many accounts were imported
 * and from which file, then one bullet per imported account. A bullet shows "old >> new" when the
 * import gave the account a new name. The results and filename travel in the fragment's argument
 * Bundle, so use newInstance rather than the constructor; that way both survive recreation.
 * Pressing OK looks up each imported account, then reports a null, non-canceled result, which the
 * hosting activity treats as confirmation.
 */
package com.onegravity.k10.preferences.transfer.importer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public final class ImportConfirmationDialog extends BaseDialogFragment {
	
	/**
	 * Stores the serializable results and the filename under the same keys that createDialog reads
	 * back.
	 */
	public static ImportConfirmationDialog newInstance(final ImportSettings.ImportResults importResults, final String filename) {
		ImportConfirmationDialog dialog = new ImportConfirmationDialog();
		Bundle args = new Bundle();
		args.putSerializable("importResults", importResults);
		args.putString("filename", filename);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	protected Dialog createDialog(final Context context, Bundle savedInstanceState) {
		Bundle args = getArguments();
		
        final ImportSettings.ImportResults importResults = (ImportSettings.ImportResults) args.getSerializable("importResults");
        final String filename = args.getString("filename");
        // This count picks the plural wording and decides whether a colon and bullet list follow;
        // with zero accounts the message is just the header.
        int impAccounts = importResults.importedAccounts.size();
		final String header = context.getString(R.string.settings_import_success, 
				context.getResources().getQuantityString(R.plurals.settings_import_success, impAccounts, impAccounts), 
				filename); 	
		final StringBuffer message = new StringBuffer(header);
		if (impAccounts > 0) {
			message.append(":"); 
		}
		for (ImportSettings.ImportResultEntry importResultEntry : importResults.importedAccounts) {
    		String oldName = importResultEntry.original.name;
    		String newName = importResultEntry.imported.name;   		
    		// Example: original "Work" imported as "Work (2)" gives the line "• Work >> Work (2)";
    		// an unchanged name is shown on its own.
    		boolean accountRenamed = !oldName.equals(newName);
    		message.append("\n\u2022 ").append(!accountRenamed ? newName : (oldName + " >> " + newName));
    	}
		
		return new AlertDialog.Builder(context)
			    .setTitle(R.string.settings_import_success_header)
			    .setMessage(message.toString())
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
						// collect the imported accounts that are not enabled
		        		List<Account2> disabledAccounts = new ArrayList<Account2>();
	        			for (ImportSettings.ImportResultEntry entry : importResults.importedAccounts) {
	        				// Looks up the account by the imported id, which can differ from the
	        				// original id; an id that finds no account returns null and is
	        				// skipped.
	        				Account2 account = Preferences.getAccount(entry.imported.id);
	        				if (account != null && account.needsActivation()) {
	        					disabledAccounts.add(account);
	        				}
	        			}
			            // The activity treats any non-canceled result from the confirmation tag as
			            // success, even though the payload is null.
			            notifyListener(null, false);
			        }
			    }).create();    	
	}

}
