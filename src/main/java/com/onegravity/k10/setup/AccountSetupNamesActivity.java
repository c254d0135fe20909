/*
 * Final account-setup step: the user names the account and may give it a description, and the
 * account is then saved. createIntent passes the account UUID and a make-default flag, and
 * onCreate looks the account up again by that UUID and fills the two fields. A text watcher keeps
 * Done enabled only while the name field has text. Done starts a progress-dialog task that stores
 * the fields, marks the account configured, saves it and starts a folder listing; onResult then
 * sets RESULT_OK and finishes.
 */
package com.onegravity.k10.setup;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.EditText;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.mail.core.task.Task;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.coreui.regular.TaskProgressDialog;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

public class AccountSetupNamesActivity extends K10Activity implements View.OnClickListener, ResultListener {

    /**
     * onResult compares a fragment's tag with this to tell that the finishing task has completed.
     */
    private static final String FINISHING_FRAGMENT_TAG = AccountSetupNamesActivity.class.getSimpleName() + "_ID_01";

    /**
     * These extra keys must match the ones read in onCreate and in the finishing task.
     */
    public static Intent createIntent(Context context, Account2 account, boolean makeDefault) {
        Intent intent = new Intent(context, AccountSetupNamesActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account.getUuid())
                .putExtra("EXTRA_MAKE_DEFAULT", makeDefault);
        return intent;
    }

    EditText nameView;

    EditText descriptionView;

    Account2 account;

    private View doneButton;

    private View previousButton;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that leaving by back, Previous or a cancel reports cancellation; only the
        // finishing branch of onResult replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        super.setupActivity(savedInstanceState, R.layout.account_setup_names);

        View header = (View) findViewById(R.id.header2style);
        header.setBackgroundColor(K10Application.getHeaderColor());

        String accountUuid = getIntent().getStringExtra("EXTRA_ACCOUNT");
        account = Preferences.getAccount(accountUuid);

        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        previousButton = findViewById(R.id.previous);
        previousButton.setOnClickListener(this);

        nameView = (EditText) findViewById(R.id.account_name);
        // Re-checks Done after every edit, so clearing the name disables it at once.
        TextWatcher validationTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButton();
            }
        };
        nameView.addTextChangedListener(validationTextWatcher);
        nameView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
        // Without a stored name the field stays empty, so Done starts disabled.
        if (account.getName() != null) {
            nameView.setText(account.getName());
        }

        descriptionView = (EditText)findViewById(R.id.account_description);
        descriptionView.setText(account.getDescription());
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // onClick disables both buttons, so resuming re-enables Previous and sets Done from the
        // current name text.
        updateDoneButton();
    }

    @Override
    public void onClick(View view) {
        // Both buttons are disabled before the task starts so that a second tap cannot start the
        // save again while the dialog runs.
        doneButton.setEnabled(false);
        previousButton.setEnabled(false);

        if (view.getId() == R.id.done) {
            showOptionsDialog(FINISHING_FRAGMENT_TAG, new TaskProgressDialog.Task() {
                @Override
                public String getTitle() {
                    return getString(R.string.account_setup_finishing_title);
                }
                @Override
                public String getMessage() {
                    return getString(R.string.account_setup_finishing_msg);
                }
                @Override
                public Object execute(TaskProgressDialog taskProgressDialog) {
                    // An empty description field leaves the stored description unchanged, while
                    // the name is always written, even if empty.
                    if (ActivityHelper.hasText(descriptionView)) {
                        account.setDescription(descriptionView.getText().toString());
                    }
                    account.setName(nameView.getText().toString());
                    account.setConfigured(true);
                    account.save();

                    // The account is also saved through Preferences when it is already the default
                    // or the intent asked to make it the default.
                    if (account.isDefault() || getIntent().getBooleanExtra("EXTRA_MAKE_DEFAULT", false)) {
                        Preferences.getInstance().saveAccount(account);
                    }

                    AccountRefresher.listFolders(AccountRefresher.instance, account, false, new ConfirmListener() {
                        @Override
                        public void listFoldersFinished(Account2 account, boolean errorDialog) {
                            // The listener is given an account, so it acts only when the finished
                            // listing belongs to the account set up here.
                            if (account != null && account.equals(AccountSetupNamesActivity.this.account)) {
                                K10Application.refreshAccounts();
                                // its folders are on the device now: schedule its checks, watch its push folders
                                K10Application.updateServices();
                            }
                        }
                    }, Task.Priority.BACKGROUND_HIGH, false);

                    AccountRefresher.cancelNotifications(account);

                    ProviderRegistry.clear();

                    // onResult goes only by the fragment tag, so the task returns nothing.
                    return null;
                }
            });

        } else if (view.getId() == R.id.previous) {
            finish();
        }

    }

    @Override
    public final boolean onResult(Fragment fragment, Object result, boolean userCanceled) {
        // True only when the finishing dialog completes without the user cancelling; every other
        // fragment result is reported as unhandled.
        boolean handled = false;

        String tag = fragment.getTag();
        // The fragment is removed before branching, so it goes away whether the user cancelled or
        // not.
        removeFragment(tag);

        if (userCanceled) {
            finish();
        } else if (FINISHING_FRAGMENT_TAG.equals(tag)) {
            setResult(RESULT_OK);
            finish();
            handled = true;
        }

        return handled;
    }

    private void updateDoneButton() {
        // Previous is always re-enabled, while Done follows whether the name field has text.
        doneButton.setEnabled(ActivityHelper.hasText(nameView));
        previousButton.setEnabled(true);
    }

}
