package com.onegravity.k10.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.k10.core.ui.OptionsItemListener;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.coreui.view.K10ToolbarImpl;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.transfer.importer.ImportSettingsActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the first-launch flow. Every resume re-evaluates which step comes next, and a step that
 * runs another activity for a result sets mIsWaiting.
 */
public class InitialSetupActivity extends AppCompatActivity implements OptionsItemListener {

	// onActivityResult request ids
	private static final int REQUEST_CODE_IMPORT_SETTINGS = 30;
	private static final int REQUEST_CODE_AMS_BASIC_SETUP = 31;
	private static final int REQUEST_CODE_PASSWORD_PROMPT = 50;
	
	/**
	 * True while a child activity started for a result is open, so that onPostResume does not
	 * stack another step on top of it. It is saved and restored across recreation.
	 */
	private boolean mIsWaiting = false;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, InitialSetupActivity.class);
		// NEW_TASK allows starting it from a non-activity context. CLEAR_TOP reuses an existing
		// instance instead of stacking a second one.
		intent.addFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK | 
			Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActivityHelper.ensureInitialized();
        ActivityHelper.applyWindowFlags(this);
        
        // Switch themes
    	setTheme(K10Application.getAppTheme().getThemeResId());
        
		ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(K10Application.getActionBarTopColor()));
        
        // Create and install the Toolbar if necessary
        K10ToolbarImpl.install(this, this, null).setBackgroundColor(K10Application.getActionBarBottomColor());
    	
        // Restoring the flag stops a recreated activity that is still waiting from starting the
        // same step again.
        if (savedInstanceState != null) {
            mIsWaiting = savedInstanceState.getBoolean("mIsWaiting");
        }
    }
    
    @Override
    public void onPostResume() {
    	super.onPostResume();
    	// This runs after every resume, including the one that follows onActivityResult.
    	// mIsWaiting decides whether it does anything.
    	startNextStep();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		outState.putBoolean("mIsWaiting", mIsWaiting);
    }
    
	/**
	 * This methods starts the next step in the first launch process
	 * 
	 *   1) If there are accounts, open the Account / Folder List or
	 *      activate the accounts
	 *   2) Otherwise import settings if applicable: the app can be pre-loaded
	 *      with settings for accounts by placing a settings.k10s file into
	 *      the assets folder. 
	 *   3) If there are no settings to import we start basic Account Setup
	 * 
	 * This methods is related to onActivityResult(). Both methods alter the
	 * flow of the first launch process
	 */
	private void startNextStep() {

		// if waiting for a result do nothing
		if (mIsWaiting) {
			return;
		} 

		// load the preferences
		Preferences.getInstance().load(true);
		final List<Account2> accounts = Preferences.getInstance().getAvailableAccounts();

		// do we have any accounts
		final boolean accountsExist = !accounts.isEmpty();
		
		// is there any account that doesn't need activation
		boolean needsPasswordPrompt = false;
		// Set as soon as one account does not need activation. With an empty list it stays false,
		// and accountsExist decides the branch.
		for (Account2 a : accounts) {
		    if (!a.needsActivation()) {
                needsPasswordPrompt = true;
                break;
            }
        }

		if (accountsExist) {
            if (needsPasswordPrompt) {
                // at least one account is ready: show the Account / Folder List
                Intent i = DualPaneActivity.createAccountFolderListIntent(this);
                startActivity(i);
                // Finishing keeps Back from the list from returning to this screen.
                finish();
            } else {
                // Activate the first account
                activateFirstAccount();
            }
        } else {
            // check whether there are settings we can import
            InputStream is = null;
            try {
                is = K10Application.getAppContext().getAssets().open("settings.k10s");
                
                // yes, we can import
                Intent intent = ImportSettingsActivity.createIntent(this, "settings.k10s");
                startActivityForResult(intent, REQUEST_CODE_IMPORT_SETTINGS);
                mIsWaiting = true;
                // Returning skips the basic setup. The finally block still closes the probe
                // stream.
                return;
            } catch (Exception e) {
                mIsWaiting = false;
            } finally {
                ActivityHelper.closeQuietly(is);
            }

            // if no settings can be imported we do a simple account setup
            startActivityForResult(AccountSetupBasicsActivity.createIntent(this, true), REQUEST_CODE_AMS_BASIC_SETUP);
            mIsWaiting = true;
        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMPORT_SETTINGS:
                // If the import produced accounts, the flow restarts from the beginning and the
                // list or an activation follows; otherwise basic account setup starts directly.
                mIsWaiting = false;
                Preferences.getInstance().load(true);
                if (Preferences.getInstance().getAvailableAccounts().isEmpty()) {
                    startActivityForResult(AccountSetupBasicsActivity.createIntent(this, true), REQUEST_CODE_AMS_BASIC_SETUP);
                    mIsWaiting = true;
                } else {
                    startNextStep();
                }
                break;
            case REQUEST_CODE_AMS_BASIC_SETUP:
                // account setup canceled
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                } else {
                    // load the preferences again
                    Preferences.getInstance().load(true);
                    mIsWaiting = false;
                    startNextStep();
                }
                break;
            case REQUEST_CODE_PASSWORD_PROMPT:
                mIsWaiting = false;
                // A canceled prompt with no account ready ends the setup (the next start asks
                // again); with one ready, or no account left needing activation, it re-evaluates
                // from the start. Otherwise the next activation is already running and mIsWaiting
                // is set again.
                if (resultCode != Activity.RESULT_OK && !Preferences.getInstance().isSetupDone()) {
                    finish();
                } else if (resultCode != Activity.RESULT_OK || !activateFirstAccount()) {
                    startNextStep();
                }
                break;
        }
    }

    /**
     * Starts the activation of the first account that needs it.
     * Returns true if the activation was started.
     */
    private boolean activateFirstAccount() {
        // The list is rebuilt on every call, so only its first entry is ever used.
        List<String> uuids = new ArrayList<String>();
        for (Account2 a : Preferences.getInstance().getAccounts()) {
            if (a.needsActivation()) {
                uuids.add(a.getUuid());
            }
        }

        // Only one account is activated at a time, the next one follows when the result arrives.
        boolean showdlg = false;
        if (!uuids.isEmpty()) {
            Intent i = ActivateAccountActivity.createIntent(this, uuids.remove(0));
            startActivityForResult(i, REQUEST_CODE_PASSWORD_PROMPT);
            showdlg = true;
            mIsWaiting = true;
        }

        return showdlg;
    }
}
