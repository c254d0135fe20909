/*
 * Collects per-account polling, notification, message-count and push choices as one step of
 * account setup, then hands the account on to AccountSetupNamesActivity. onCreate fills both
 * spinners with value/label pairs and preloads the notify boxes and spinners from the account
 * named by the EXTRA_ACCOUNT uuid. Next copies the controls back onto that account object and
 * forwards the EXTRA_MAKE_DEFAULT flag. The result stays RESULT_CANCELED unless the names step
 * returns RESULT_OK, which is then passed up to this activity's caller.
 */
package com.onegravity.k10.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.onegravity.k10.Account2;
import com.onegravity.k10.Account2.FolderMode;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

public class AccountSetupOptionsActivity extends K10Activity implements OnClickListener {

    private Spinner mCheckFrequencySpinner;
    private Spinner mDisplayCountSpinner;
    private CheckBox mNotifyCheckBox;
    private CheckBox mNotifySyncCheckBox;
    private CheckBox mEnablePushCheckBox;

    private Account2 mAccount;

    /**
     * Only the uuid travels in the intent, and onCreate looks the account up again through
     * Preferences. makeDefault is not used here; it is only carried through to the names step.
     */
    public static Intent createIntent(Context context, Account2 account, boolean makeDefault) {
        Intent i = new Intent(context, AccountSetupOptionsActivity.class);
        i.putExtra("EXTRA_ACCOUNT", account.getUuid());
        i.putExtra("EXTRA_MAKE_DEFAULT", makeDefault);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else, so leaving by Back or Previous reports cancellation unless
        // onActivityResult later replaces it.
        setResult(Activity.RESULT_CANCELED);
        super.setupActivity(savedInstanceState, R.layout.account_setup_options);

        final View header2style = findViewById(R.id.header2style);
        header2style.setBackgroundColor(K10Application.getHeaderColor());

        mCheckFrequencySpinner = (Spinner) findViewById(R.id.account_check_frequency);
        mDisplayCountSpinner = (Spinner) findViewById(R.id.account_display_count);
        mNotifyCheckBox = (CheckBox) findViewById(R.id.account_notify);
        mNotifySyncCheckBox = (CheckBox) findViewById(R.id.account_notify_sync);
        mEnablePushCheckBox = (CheckBox) findViewById(R.id.account_enable_push);

        // Each entry pairs the stored value with its label. The first carries -1 against the never
        // label, and the rest are the values later passed to setAutomaticCheckIntervalMinutes,
        // from 1 up to 1440.
        SpinnerItem[] checkIntervals = new SpinnerItem[] {
            new SpinnerItem(-1, getString(R.string.account_setup_options_mail_check_frequency_never)),
            new SpinnerItem(1, getString(R.string.account_setup_options_mail_check_frequency_1min)),
            new SpinnerItem(5, getString(R.string.account_setup_options_mail_check_frequency_5min)),
            new SpinnerItem(10, getString(R.string.account_setup_options_mail_check_frequency_10min)),
            new SpinnerItem(15, getString(R.string.account_setup_options_mail_check_frequency_15min)),
            new SpinnerItem(30, getString(R.string.account_setup_options_mail_check_frequency_30min)),
            new SpinnerItem(60, getString(R.string.account_setup_options_mail_check_frequency_1hour)),
            new SpinnerItem(120, getString(R.string.account_setup_options_mail_check_frequency_2hour)),
            new SpinnerItem(180, getString(R.string.account_setup_options_mail_check_frequency_3hour)),
            new SpinnerItem(360, getString(R.string.account_setup_options_mail_check_frequency_6hour)),
            new SpinnerItem(720, getString(R.string.account_setup_options_mail_check_frequency_12hour)),
            new SpinnerItem(1440, getString(R.string.account_setup_options_mail_check_frequency_24hour)),
        };

        ArrayAdapter<SpinnerItem> checkIntervalAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, checkIntervals);
        checkIntervalAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCheckFrequencySpinner.setAdapter(checkIntervalAdapter);

        // The display counts offered run from 10 to 1000, and the selected value goes to
        // setDisplayCount on Next.
        SpinnerItem[] displayValues = new SpinnerItem[] {
            new SpinnerItem(10, getString(R.string.account_setup_options_mail_display_count_10)),
            new SpinnerItem(25, getString(R.string.account_setup_options_mail_display_count_25)),
            new SpinnerItem(50, getString(R.string.account_setup_options_mail_display_count_50)),
            new SpinnerItem(100, getString(R.string.account_setup_options_mail_display_count_100)),
            new SpinnerItem(250, getString(R.string.account_setup_options_mail_display_count_250)),
            new SpinnerItem(500, getString(R.string.account_setup_options_mail_display_count_500)),
            new SpinnerItem(1000, getString(R.string.account_setup_options_mail_display_count_1000)),
        };

        ArrayAdapter<SpinnerItem> displayCountAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, displayValues);
        displayCountAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDisplayCountSpinner.setAdapter(displayCountAdapter);

        mAccount = Preferences.getAccount(
                getIntent().getStringExtra("EXTRA_ACCOUNT"));
        mNotifyCheckBox.setChecked(mAccount.isNotifyNewMail());
        mNotifySyncCheckBox.setChecked(mAccount.isNotifyFetching());
        // SpinnerItem.selectValue is called only after setAdapter, so each spinner already holds
        // the items it chooses among.
        SpinnerItem.selectValue(mCheckFrequencySpinner, mAccount.getAutomaticCheckIntervalMinutes());
        SpinnerItem.selectValue(mDisplayCountSpinner, mAccount.getDisplayCount());

        // Accounts without push support never see the option. For the rest, push starts ticked
        // whatever the account's current mode, so Next sets FIRST_CLASS unless the user unticks
        // it.
        if (!mAccount.isPushSupported()) {
            mEnablePushCheckBox.setVisibility(View.GONE);
        } else {
            mEnablePushCheckBox.setChecked(true);
        }
    }

    /**
     * The buttons get their click listener here rather than in onCreate. This way they respond
     * only once the activity is resumed, and they work again when the names step returns without
     * RESULT_OK.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        setButtonsEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Disabling first drops the listener and greys both buttons, so a second tap while the
        // names activity is starting cannot launch it twice or finish this step underneath it.
        setButtonsEnabled(false);
        if (v.getId() == R.id.next) {
            boolean notify = mNotifyCheckBox.isChecked();
            boolean notifySync = mNotifySyncCheckBox.isChecked();
            SpinnerItem checkFrequencyValue = (SpinnerItem) mCheckFrequencySpinner.getSelectedItem();
            // The cast and unboxing rely on every item having been built from an int literal in
            // onCreate.
            int checkFrequencyMinutes = (Integer) checkFrequencyValue.getValue();
            SpinnerItem displayCountValue = (SpinnerItem) mDisplayCountSpinner.getSelectedItem();
            int displayCount = (Integer) displayCountValue.getValue();

            // The description is overwritten with the email address at this step, whatever it held
            // before.
            mAccount.setDescription(mAccount.getEmail());
            mAccount.setNotifyNewMail(notify);
            mAccount.setNotifySync(notifySync);
            mAccount.setAutomaticCheckIntervalMinutes(checkFrequencyMinutes);
            mAccount.setDisplayCount(displayCount);
            // A ticked box selects FIRST_CLASS push folders and an unticked one selects NONE. When
            // the box is hidden, its layout default decides.
            if (mEnablePushCheckBox.isChecked()) {
                mAccount.setFolderPushMode(FolderMode.FIRST_CLASS);
            } else {
                mAccount.setFolderPushMode(FolderMode.NONE);
            }

            boolean makeDefault = getIntent().getBooleanExtra("EXTRA_MAKE_DEFAULT", false);
            Intent namesIntent = AccountSetupNamesActivity.createIntent(this, mAccount, makeDefault);
            // Uses request code 0; onActivityResult does not compare the code.
            startActivityForResult(namesIntent, 0);
        } else if (v.getId() == R.id.previous) {
            finish();
        }
    }

    /**
     * Only RESULT_OK ends this step and passes the OK upward. On any other result the activity
     * stays open, and onPostResume re-enables the buttons so the user can change options or go
     * back.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            setResult(result);
            finish();
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        setButtonEnabled(R.id.next, enabled);
        setButtonEnabled(R.id.previous, enabled);
    }

    /**
     * Toggles the listener together with the enabled state, so a button is never shown as enabled
     * without being wired to onClick.
     */
    private void setButtonEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        if (enabled) {
            view.setOnClickListener(this);
            view.setEnabled(true);
        } else {
            view.setOnClickListener(null);
            view.setEnabled(false);
        }
    }
}
