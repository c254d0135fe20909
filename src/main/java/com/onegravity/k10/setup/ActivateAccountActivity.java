/*
 * Runs a dialog-style activation of an existing account as a short sequence of steps whose
 * progress is kept in instance state. applyTheme picks the next step from the fields: first an
 * OAuth settings check through AccountSetupCheckSettingsActivity, then a PasswordPromptDialog for
 * credentials, then a PasswordSetupTask shown via showOptionsDialog. Each step's outcome comes
 * back through onActivityResult or onResult, which updates the state and calls applyTheme again.
 * The activity finishes on any cancel or failure, and reports RESULT_OK only when the setup task
 * returns true.
 */
package com.onegravity.k10.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.K10DialogActivity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.preferences.Preferences;

public class ActivateAccountActivity extends K10DialogActivity implements ResultListener {
    private static final String ACTIVATE_ACCOUNT_FRAGMENT = "ID_02_ACTIVATE_ACCOUNT_FRAGMENT";
    private static final String ENTER_PWS_FRAGMENT = "ID_01_ENTER_PWS_FRAGMENT";

    private static final int REQUEST_CODE_CHECK_SETTINGS = 0x2e;

    /**
     * intent extras
     */
    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    /**
     * Instance state fields.
     */
    private Account2 mAccount;
    /**
     * Null until credentials arrive; a non-null value is what moves applyTheme past the password
     * prompt.
     */
    private AccountCredentials mServerPasswords;
    private boolean mActivated;
    /**
     * Becomes true once the OAuth settings check has returned OK, so a later resume does not start
     * the check again.
     */
    private boolean mOAUTHChecked;

    
    public static Intent createIntent(Context context, String accountUuid) {
        Intent i = new Intent(context, ActivateAccountActivity.class);
        i.putExtra(EXTRA_ACCOUNT, accountUuid);
        return i;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancellation is the default outcome, and only a true result from PasswordSetupTask
        // replaces it.
        setResult(RESULT_CANCELED);
        setTitle("");
        
        mAccount = Preferences.getAccount((String)null);

        String accountUuid;
        // A fresh start reads the uuid from the intent. A recreated activity restores it from the
        // bundle, along with the step fields and credentials saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        } else {
            accountUuid = savedInstanceState.getString("mAccountUuid");

            mOAUTHChecked = savedInstanceState.getBoolean("mOAUTHChecked");
            mServerPasswords = (AccountCredentials) savedInstanceState.getSerializable("mServerPasswords");
            mActivated = savedInstanceState.getBoolean("mActivated");
        }
        
        mAccount = Preferences.getAccount(accountUuid);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so after recreation the step sequence picks up where the restored
        // fields left it.
        applyTheme();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAccount != null) outState.putString("mAccountUuid", mAccount.getUuid());
        // Credentials are stored as a Serializable, and the cast in onCreate relies on this when
        // reading them back.
        outState.putSerializable("mServerPasswords", mServerPasswords);
        outState.putBoolean("mActivated", mActivated);
        outState.putBoolean("mOAUTHChecked", mOAUTHChecked);
    }
    
    private void applyTheme() {
        // The branches are checked in order and only the first unmet step is started. When every
        // condition is met, nothing happens.
        if (mAccount.isOAuth() && !mOAUTHChecked) {
            Intent i = AccountSetupCheckSettingsActivity.createIntent(this, mAccount, true, false);
            startActivityForResult(i, REQUEST_CODE_CHECK_SETTINGS);
        }
        else if (mServerPasswords == null) {
            PasswordPromptDialog dialog = PasswordPromptDialog.newInstance(mAccount);
            showDialog(ENTER_PWS_FRAGMENT, dialog);
        }
        else if (!mActivated) {
            PasswordSetupTask pwTask = new PasswordSetupTask(mAccount, mServerPasswords);
            showOptionsDialog(ACTIVATE_ACCOUNT_FRAGMENT, pwTask);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK from the check, non-null credentials are set so that applyTheme skips the prompt
        // and goes on to PasswordSetupTask. Any other result closes the activity with
        // RESULT_CANCELED still in place.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHECK_SETTINGS) {
            mServerPasswords = new AccountCredentials("***", "***");
            mOAUTHChecked = true;
            applyTheme();
        } else {
            finish();
        }
    }
    
    @Override
    public final boolean onResult(Fragment caller, Object result, boolean cancelled) {        
        boolean handled = false;
        String tag = caller.getTag();
        // The caller's fragment is removed first, whatever the outcome.
        removeFragment(tag);

        // handle cancel
        if (cancelled) {
            finish();
        }
        
        // handle PasswordPromptDialog
        else if (ENTER_PWS_FRAGMENT.equals(tag)) { 
            mServerPasswords = (AccountCredentials) result;
            if (mServerPasswords == null) {
                finish();
            } else {
                applyTheme();
            }
            handled = true;            
        }
        
        // handle PasswordSetupTask
        else if (ACTIVATE_ACCOUNT_FRAGMENT.equals(tag)) {
            // The task's result must be a Boolean. A false result still finishes the activity,
            // leaving RESULT_CANCELED.
            boolean activated = (Boolean) result;
            if (activated) {
                setResult(Activity.RESULT_OK);
            }
            finish();
            handled = true;
        }
        
        // Returns true only for the two known tags when not cancelled. A cancel finishes the
        // activity but reports false.
        return handled;
    }
}
