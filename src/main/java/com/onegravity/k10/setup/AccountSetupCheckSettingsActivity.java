/*
 * Runs a check of an account's incoming and/or outgoing server settings in a dialog-style
 * activity, and reports RESULT_OK to its caller only when the check passes or the user chooses to
 * continue anyway. A CheckStep value records the current step. onResult sets it, together with the
 * message fields, from each fragment's outcome, and applyTheme, called on every post-resume, shows
 * the matching dialog or starts the OAuth intent. onSaveInstanceState writes the account uuid,
 * flags, step and error details so that onCreate can restore them after the activity is recreated.
 * Dialog fragments report back through onResult, and their fragment tags tell the results apart.
 */
package com.onegravity.k10.setup;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.core.mail.AuthenticationException;
import com.k10.core.mail.CertificateValidationException;
import com.k10.core.oauth.PlayServicesUnavailableException;
import com.k10.core.oauth.RecoverableAuthException;
import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.coreui.regular.K10DialogActivity;
import com.onegravity.k10.coreui.regular.ResultListener;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class AccountSetupCheckSettingsActivity extends K10DialogActivity implements ResultListener {

    private static final String TAG = AccountSetupCheckSettingsActivity.class.getSimpleName();
    /**
     * onResult compares a fragment's tag against these three strings to tell which dialog produced
     * a result, so the three values must stay distinct.
     */
    private static final String checkSettingsFragmentTag = TAG + "_ID_01";
    private static final String errorFragmentTag = TAG + "_ID_02";
    private static final String acceptDialogFragmentTag = TAG + "_ID_03";

    private Account2 account;
    private boolean checkIncoming;
    private boolean checkOutgoing;

    // oauth intent
    private Intent oauthIntent;

    // CertificateErrorDialog stuff
    private boolean incoming;
    /**
     * Set in onResult from a CertificateValidationException and passed to the accept dialog
     * together with incoming; unlike msgId and throwable, neither is written by
     * onSaveInstanceState.
     */
    private X509Certificate[] certificates;
    /**
     * String resource id of the message format; msgArgs is the detail text that
     * ErrorDialogFragment wraps in parentheses and inserts into it.
     */
    private int msgId;
    private String msgArgs;
    private Throwable throwable;
    /**
     * applyTheme switches on this value, so it must be set before onPostResume runs; onCreate sets
     * it on both paths.
     */
    private CheckStep state;

    /**
     * The states of this activity: running the check or showing one of the result dialogs.
     */
    private enum CheckStep {
        CHECK_SETTINGS,
        SHOW_ERROR,
        SHOW_OAUTH_ERROR,
        SHOW_ACCEPT_DIALOG
    }


    /**
     * @param context
     * The context from which you are starting the new activity.
     *
     * @param account
     * The already created account object that you want to test.
     *
     * @param checkIncoming
     * Indicates that the incoming settings should be checked.
     *
     * @param checkOutgoing
     * Indicates that the outgoing settings should be checked.
     *
     * @return Intent that can be launched to perform the check.
     */
    public static Intent createIntent(Context context, Account2 account, boolean checkIncoming, boolean checkOutgoing) {
        // Only the account uuid travels in the intent, and onCreate looks the account up again
        // through Preferences. These extra keys must match the ones read in onCreate.
        Intent i = new Intent(context, AccountSetupCheckSettingsActivity.class);
        i.putExtra("EXTRA_ACCOUNT", account.getUuid())
         .putExtra("EXTRA_CHECK_INCOMING", checkIncoming)
         .putExtra("EXTRA_CHECK_OUTGOING", checkOutgoing);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force the activity result to CANCEL. We'll set it to OK later if everything succeeds.
        setResult(RESULT_CANCELED);

        // Disable title in this activity
        setTitle("");

        // On a fresh start this comes from the intent extra; on a restore it comes from the saved
        // bundle, under a different key.
        String savedUuid;

        // If this is a new start, read the parameters from the intent
        if (savedInstanceState == null) {
            final Intent i = getIntent();

            savedUuid = i.getStringExtra("EXTRA_ACCOUNT");
            checkIncoming = i.getBooleanExtra("EXTRA_CHECK_INCOMING", false);
            checkOutgoing = i.getBooleanExtra("EXTRA_CHECK_OUTGOING", false);

            // A fresh start always begins by running the check.
            state = CheckStep.CHECK_SETTINGS;
        } else {
            // Restore state
            savedUuid = savedInstanceState.getString("mAccountUuid");
            checkIncoming = savedInstanceState.getBoolean("mCheckIncoming");
            checkOutgoing = savedInstanceState.getBoolean("mCheckOutgoing");

            // The string must be a name written by onSaveInstanceState; Enum.valueOf throws for
            // any name that is not a CheckStep constant.
            state = Enum.valueOf(CheckStep.class, savedInstanceState.getString("mState"));

            msgId = savedInstanceState.getInt("mMsgId");
            msgArgs = savedInstanceState.getString("mMsgArgs");
            throwable = (Throwable) savedInstanceState.getSerializable("mThrowable");
            oauthIntent = savedInstanceState.getParcelable("mOAuthIntent");
        }

        // Looked up after both branches, so a fresh start and a restore use the same lookup.
        account = Preferences.getAccount(savedUuid);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so the dialog or intent for the current step is presented again
        // after recreation or a return to the foreground.
        applyTheme();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each optional value is written only when non-null; onCreate reads the same keys back.
        if (account != null) {
            outState.putString("mAccountUuid", account.getUuid());
        }
        outState.putBoolean("mCheckIncoming", checkIncoming);
        outState.putBoolean("mCheckOutgoing", checkOutgoing);

        if (state != null) {
            outState.putString("mState", state.name());
        }

        outState.putInt("mMsgId", msgId);
        outState.putString("mMsgArgs", msgArgs);
        if (throwable != null) {
            outState.putSerializable("mThrowable", throwable);
        }
        if (oauthIntent != null) {
            outState.putParcelable("mOAuthIntent", oauthIntent);
        }
    }

    private void applyTheme() {
        // Each step maps to one action: the check task, an error dialog, launching the OAuth
        // intent, or the certificate accept dialog. SHOW_OAUTH_ERROR with no intent does nothing.
        switch(state) {
        case CHECK_SETTINGS:
            showOptionsDialog(checkSettingsFragmentTag, new CheckSettingsTask(account, checkIncoming, checkOutgoing));
            break;
        case SHOW_ERROR:
            showDialog(errorFragmentTag, ErrorDialogFragment.newInstance(msgId, msgArgs));
            break;
        case SHOW_OAUTH_ERROR:
            if (oauthIntent != null) {
                // The outcome of this activity comes back to onActivityResult under REQUEST_OAUTH.
                startActivityForResult(oauthIntent, REQUEST_OAUTH);
            }
            break;
        case SHOW_ACCEPT_DIALOG:
            showDialog(acceptDialogFragmentTag, CertificateErrorDialog.newInstance(account, msgId, throwable, certificates, incoming));
            break;
        }
    }

    /**
     * These request codes separate the OAuth consent screen from the Play Services error dialog in
     * onActivityResult.
     */
    private static final int REQUEST_OAUTH = 44;
    private static final int REQUEST_OAUTH_PS_INSTALLED = 45;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_OAUTH:
            // Only an OK from the consent screen turns the result to OK; the activity finishes
            // either way and leaves any further check to the caller.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
            break;
        case REQUEST_OAUTH_PS_INSTALLED:
            // Once Play Services is fixed, applyTheme repeats the current step. Otherwise
            // availability is queried again, and a still user-recoverable error shows the dialog
            // once more with the same request code; no further action is taken here for other
            // errors.
            if (resultCode == RESULT_OK) {
                applyTheme();
            } else {
                int resultCodeOAuthIntent = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(this);
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCodeOAuthIntent)) {
                    showPlayServicesErrorDialog(resultCodeOAuthIntent);
                }
            }
            break;
        }
    }

    private void showPlayServicesErrorDialog(final int errorCode) {
        // Posted through runOnUiThread so it can be called from any thread; the dialog reports
        // back under REQUEST_OAUTH_PS_INSTALLED.
        runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, AccountSetupCheckSettingsActivity.this,
                        REQUEST_OAUTH_PS_INSTALLED);
                dialog.show();
            }
        });
    }


    /**
     * @return true if the result of one of this activity's fragments was handled,
     * false otherwise
     */
    @Override
    public final boolean onResult(Fragment fragment, Object result, boolean cancelled) {
        String tag = fragment.getTag();
        // The reporting fragment is removed first, so a later applyTheme can show a new dialog
        // under the same tag.
        removeFragment(tag);

        // Cancelling any dialog finishes with the result already set, which is RESULT_CANCELED
        // from onCreate on this path.
        if (cancelled) {
            finish();
            return false;
        }

        if (checkSettingsFragmentTag.equals(tag)) {
            // The check task reports null on success, or the Throwable it failed with; the
            // instanceof chain below chooses the step from its type.
            Throwable failure = (Throwable) result;

            if (failure == null) {
                // check settings succeeded
                setResult(RESULT_OK);

                // Finish and let the caller continue.
                finish();
                return true;
            }

            if (failure instanceof InterruptedException) {
                // interrupted: run the check again
                state = CheckStep.CHECK_SETTINGS;
                applyTheme();
                return true;
            }

            if (failure instanceof CertificateValidationException) {
                // known failure case

                // Log the details
                Logger.error("K-@", "Error while testing settings", failure);

                CertificateValidationException cve = (CertificateValidationException) failure;
                incoming = cve.isIncoming();
                // This local shadows the field and is copied into it only when the exception
                // carries a chain.
                X509Certificate[] certificates = cve.getCertificateChain();
                if (certificates != null) {
                    // server presented a certificate chain: let the user
                    // decide in the accept dialog
                    msgId = R.string.account_setup_failed_dlg_certificate_message_fmt;
                    throwable = failure;
                    state = CheckStep.SHOW_ACCEPT_DIALOG;
                    this.certificates = certificates;
                    applyTheme();
                } else {
                    // other certificate validation problem
                    msgId = R.string.account_setup_failed_dlg_server_message_fmt;
                    msgArgs = ActivityHelper.getErrorMessage(failure);
                    state = CheckStep.SHOW_ERROR;
                    applyTheme();
                }

            } else if (failure instanceof AuthenticationException) {
                // known failure case
                // Log the details
                Logger.error("K-@", "Error while testing settings", failure);
                msgId = R.string.account_setup_failed_dlg_auth_message_fmt;
                msgArgs = ActivityHelper.getErrorMessage(failure);
                state = CheckStep.SHOW_ERROR;
                applyTheme();
            } else if (failure instanceof PlayServicesUnavailableException) {
                // state is left unchanged here, so after a successful fix the
                // REQUEST_OAUTH_PS_INSTALLED result makes applyTheme repeat the current step,
                // which is the settings check.
                int errorCode = ((PlayServicesUnavailableException)failure).getErrorCode();
                showPlayServicesErrorDialog(errorCode);
            } else if (failure instanceof RecoverableAuthException) {
                // The consent intent is kept in oauthIntent and saved as a parcelable, so a
                // restored SHOW_OAUTH_ERROR step launches it again.
                oauthIntent = ((RecoverableAuthException)failure).getRequest().getIntent();
                state = CheckStep.SHOW_OAUTH_ERROR;
                applyTheme();
            } else if (failure instanceof com.google.android.gms.auth.d) {
                // Handled like the branch above, with the intent taken from this exception type.
                oauthIntent = ((com.google.android.gms.auth.d)failure).b();
                state = CheckStep.SHOW_OAUTH_ERROR;
                applyTheme();
            } else {
                // unknown (not necessarily good)
                Logger.error("K-@", "Error while testing settings", failure);
                msgId = R.string.account_setup_failed_dlg_server_message_fmt;
                msgArgs = ActivityHelper.getErrorMessage(failure);
                state = CheckStep.SHOW_ERROR;
                applyTheme();
            }

            return true;

        } else if (errorFragmentTag.equals(tag)) {
            // The error dialog reports true for its continue button and false for edit details, so
            // continuing gives the caller RESULT_OK even though the check failed.
            if ((Boolean) result) {
                setResult(RESULT_OK);
            }
            finish();
            return true;

        } else if (acceptDialogFragmentTag.equals(tag)) {
            /*
             * A CertificateException means the certificate could not be
             * accepted; otherwise the check is started again.
             */
            Object obj = result;
            if (obj instanceof CertificateException) {
                CertificateException ce = (CertificateException) obj;
                msgId = R.string.account_setup_failed_dlg_certificate_message_fmt;
                msgArgs = ActivityHelper.getErrorMessage(ce);
                // A rejected certificate ends in the plain error dialog, with the certificate
                // message format and the exception's text.
                state = CheckStep.SHOW_ERROR;
                applyTheme();
            } else {
                // Restart this activity to run the check again
                Intent i = getIntent();
                // Relaunches this activity with the same extras, so the new instance starts at
                // CHECK_SETTINGS with the same account and flags, and reports to this one's caller.
                startActivity(i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            }
            return true;
        }

        // A tag that none of this activity's fragments use is reported as not handled.
        return false;
    }

    /**
     * Shows a failed-check message with two buttons whose choice reaches onResult as a Boolean
     * result.
     */
    public static final class ErrorDialogFragment extends BaseDialogFragment {

        public static ErrorDialogFragment newInstance(int msgId, String msgArgs) {
            ErrorDialogFragment frag = new ErrorDialogFragment();
            Bundle args = new Bundle();
            args.putInt("msgResId", msgId);
            args.putString("msgArgs", msgArgs);
            frag.setArguments(args);
            return frag;
        }

        @Override
        protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
            Bundle args = getArguments();

            int msgId = args.getInt("msgResId");
            String msgArgs = args.getString("msgArgs");
            // Example: a msgArgs of "Connection refused" becomes " (Connection refused)" and fills
            // the format; null becomes an empty string, so the format still receives one argument.
            msgArgs = msgArgs == null ? "" : " (" + msgArgs + ")";

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context) //
                        .setTitle(getString(R.string.account_setup_failed_dlg_title)) //
                        .setMessage(getString(msgId, msgArgs)) //
                        .setCancelable(true) //
                        .setPositiveButton(R.string.account_setup_failed_dlg_edit_details_action, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface d, int id) {
                                // Edit details passes false as the first argument, so onResult
                                // finishes without changing the cancelled result.
                                notifyListener(false, false);
                            }
                        }) //
                        .setNegativeButton(R.string.account_setup_failed_dlg_continue_action, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface d, int id) {
                                // Continue passes true as the first argument, which makes onResult
                                // set RESULT_OK before finishing.
                                notifyListener(true, false);
                            }
                        });
            return dialogBuilder.create();
        }
    }
}
