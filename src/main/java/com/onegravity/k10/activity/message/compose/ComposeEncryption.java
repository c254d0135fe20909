package com.onegravity.k10.activity.message.compose;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.mail.message.EmailAddress;
import com.k10.message.SignData;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.util.crypto.PgpData;
import com.onegravity.k10.util.crypto.PgpHelper;
import com.onegravity.k10.util.crypto.PgpSupport;
import com.onegravity.rteditor.f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.openintents.openpgp.OpenPgpError;
import org.openintents.openpgp.util.OpenPgpApi;
import org.openintents.openpgp.util.OpenPgpServiceConnection;

/**
 * This class manages the encryption related functionality in the compose activity:
 * - manage the OpenPGP settings UI
 * - dealing with (de)activating encryption and/or signing
 * - dealing with encryption related UI (activity results, dialogs, etc.)
 */
public class ComposeEncryption extends ComposeSection implements PgpSupport.PgpOperation {

    private static final String TAG = ComposeEncryption.class.getSimpleName();

    private static final String STATE_ENCRYPT = TAG + "encrypt";

    private static final String STATE_PREVENT_DRAFT_SAVING = TAG + "preventDraftSaving";

    private static final String STATE_CONTINUE_WITHOUT_PUBLIC_KEY = TAG + "continueWithoutPublicKey";

    private static final String STATE_PGP_DATA = TAG + "pgpData";

    private static final String STATE_ADDRESSES = TAG + "addresses";

    private static final String PUBLIC_KEY_DLG_TAG = TAG + "_01";

    private static final String NO_CONTINUE_DLG_TAG = TAG + "_02";

    /**
     * Must differ from the request codes the crypto provider handles, since unknown codes are
     * passed on to it in onActivityResult.
     */
    private static final int REQUEST_CODE_ENCRYPT_AND_OR_SIGN = 62;

    private static final int REQUEST_CODE_USER_INTERACTION = 63;

    // result codes of the OpenPGP provider
    private static final int RESULT_CODE_ERROR = 0;

    private static final int RESULT_CODE_SUCCESS = 1;

    private static final int RESULT_CODE_USER_INTERACTION_REQUIRED = 2;

    // Possible results of setting up the encryption keys
    static final class ActionCode {
        public static final int NOT_NEEDED = 1;

        public static final int SUCCESS = 2;

        public static final int FAILURE = 3;
    }

    private boolean encrypt;

    private boolean signRequested;

    private boolean continueWithoutPublicKey;

    private PgpData pgpData;

    private EmailAddress[] recipients;

    /**
     * Non-null only when an existing draft is edited.
     */
    private transient String draftSource;

    // GUI elements
    private transient View encryptImage1;

    private transient View encryptImage2;

    private transient View encryptImage3;

    private transient View signContainer;

    private transient View signSeparator;

    private transient TextView userIdView;

    private transient TextView userIdRestView;

    /**
     * Key ids returned by the OpenPGP provider for the current recipients; null means they have
     * not been fetched yet.
     */
    private long[] keyIds;

    protected transient EncryptCallback callback2;

    private transient OpenPgpServiceConnection serviceConnection;

    private transient String signUserId;

    /**
     * True while an external activity, dialog or provider call is outstanding.
     */
    private boolean waitingForResult;

    /**
     * Constructor to be used by MessageCompose.
     *
     * @param draftUid draft uuid (only needed when draft gets edited)
     */
    public ComposeEncryption(String draftUid) {
        draftSource = draftUid;
    }

    @Override
    public final void setup(MessageComposeActivity.Action action, Bundle savedInstanceState, K10Activity activity,
                            ViewGroup container, Account2 account, Identity identity, f rteditor,
                            int contentLayoutId, boolean disablePictures) {
        super.setup(action, savedInstanceState, activity, container, account, identity, rteditor, contentLayoutId,
                disablePictures);

        if (savedInstanceState != null) {
            // restore the encryption state of the message before the state gets initialized below
            encrypt = savedInstanceState.getBoolean(STATE_ENCRYPT);
            // Stored under STATE_PREVENT_DRAFT_SAVING by saveState, so a pending external step
            // survives recreation.
            waitingForResult = savedInstanceState.getBoolean(STATE_PREVENT_DRAFT_SAVING);
            continueWithoutPublicKey = savedInstanceState.getBoolean(STATE_CONTINUE_WITHOUT_PUBLIC_KEY);
            pgpData = savedInstanceState.getParcelable(STATE_PGP_DATA);
            try {
                // On a ClassCastException recipients stays null.
                recipients = (EmailAddress[]) savedInstanceState.getSerializable(STATE_ADDRESSES);
            } catch (ClassCastException e) {
                // that's safe to ignore
            }
        } else if (this.draftSource != null)
        // we are editing a draft
        {
            // A draft being edited starts out encrypted; updateEncryptionState() may still change
            // this.
            encrypt = true;
        }

        // saveState stores pgpData only when it is non-null.
        if (pgpData == null)
        // note that this might happen even if savedInstanceState != null
        {
            pgpData = new PgpData();
        }

        encryptImage1 = container.findViewById(R.id.encrypt_image_1);
        encryptImage2 = container.findViewById(R.id.encrypt_image_2);
        encryptImage3 = container.findViewById(R.id.encrypt_image_3);

        signContainer = container.findViewById(R.id.sign_container);
        signSeparator = container.findViewById(R.id.sign_separator);

        userIdView = (TextView) container.findViewById(R.id.userId);
        userIdRestView = (TextView) container.findViewById(R.id.userIdRest);
    }

    @Override
    public final void setupWithCallback(MessageComposeActivity.Action action, Bundle savedInstanceState,
                                        K10Activity activity, ComposeCallback callback, ViewGroup container,
                                        Account2 account, Identity identity, f editor, int contentLayoutId) {
        super.setupWithCallback(action, savedInstanceState, activity, callback, container, account, identity, editor,
                contentLayoutId);

        // updateView() ends with callback.reset(), so this runs only after the owner callback has
        // been passed to the superclass.
        updateEncryptionState();
    }

    private void updateEncryptionState() {
        if (account.getCryptoProvider().isAvailable()) {
            // Captured before the reset below, so a signing key chosen earlier survives an account
            // change. It is then replaced by the identity's first secret key; if none is found,
            // the key id stays 0 and signing is off.
            boolean signKeyIdWasSet = (pgpData != null && pgpData.hasSignatureKey());
            signRequested = false;
            pgpData.setSignatureKeyId(0L);
            pgpData.setSignatureUserId(null);

            // set default signing key
            if (account.isAutoSign() || signKeyIdWasSet) {
                PgpSupport pgpSupport = account.getCryptoProvider();
                long[] signKeyIds = pgpSupport.getSecretKeyIdsFromEmail(identity.getEmail());
                if (signKeyIds != null && signKeyIds.length > 0) {
                    pgpData.setSignatureKeyId(signKeyIds[0]);
                    pgpData.setSignatureUserId(pgpSupport.getUserId(signKeyIds[0]));
                }
            }
        } else if (account.isOpenPgpProvider()) {
            if (account.isAutoSign()) {
                signRequested = true;
            }
        } else {
            signRequested = false;
            encrypt = false;
        }

        // Applied after the provider branches, so forced encryption also overrides the encrypt =
        // false set when no provider is available.
        if (account.isEncryptionForced()) {
            encrypt = true;
        }
        if (account.isOpenPgpProvider()) {
            if (account.isAutoEncrypt()) {
                encrypt = true;
            }
            signUserId = account.getOpenPgpProvider();
            // Only OpenPGP provider accounts get a service connection, and the OpenPGP paths below
            // use it.
            serviceConnection = PgpHelper.getProvider(signUserId);
        }

        changed = true;

        updateView();
    }

    @Override
    public final void saveState(Bundle outState) {
        super.saveState(outState);

        outState.putBoolean(STATE_ENCRYPT, encrypt);
        outState.putBoolean(STATE_PREVENT_DRAFT_SAVING, waitingForResult);
        outState.putBoolean(STATE_CONTINUE_WITHOUT_PUBLIC_KEY, continueWithoutPublicKey);
        if (pgpData != null) {
            outState.putParcelable(STATE_PGP_DATA, pgpData);
        }
        if (recipients != null)
        // this can happen when the data was saved but we haven't called encrypt(...) yet
        {
            outState.putSerializable(STATE_ADDRESSES, recipients);
        }
    }

    /**
     * Sends intents to encrypt and/or sign the draft, depending on the selected crypto settings.
     * <p/>
     * This is asynchron:
     * 1) we start a sequence of activities which themselves are asynchron
     * 2) we call EncryptCallback.onProceed() when all activities are done.
     *
     * @param addresses recipients
     * @param callback  callback interface
     */
    public final void encrypt(EmailAddress[] addresses, EncryptCallback callback) {
        // Stored so dialog results and key selection callbacks can re-enter encrypt() with the
        // same arguments.
        recipients = addresses;
        this.callback2 = callback;
        if (account.isOpenPgpProvider()) {
            startOpenPgpOperation();
        } else if (account.getCryptoProvider().isAvailable()) {
            if (encrypt) {
                int numRecipientPublicKeyIds = checkCryptoSetupForEncryption(this.recipients, encrypt);

                // Inform the user via a dialog if we can't use end-to-end encryption for all recipients
                if (numRecipientPublicKeyIds < this.recipients.length) {
                    if (account.isEncryptionForced()) {
                        // No further warning display.
                        ActivityHelper.showMessageDialog(activity, NO_CONTINUE_DLG_TAG,
                                R.string.no_continue_without_public_key_dlg_title,
                                R.string.no_continue_without_public_key_instructions_fmt);

                        return;
                    } else if (!continueWithoutPublicKey) {
                        // Just display warning dialog
                        activity.showDialog(PUBLIC_KEY_DLG_TAG, PublicKeyWarningDialog.newInstance());
                        return;
                    }
                }

                // Set before key selection because that may start another activity. SUCCESS means
                // the selection was started, and the flow continues later, so nothing else runs
                // here.
                waitingForResult = true;

                // set up the encryption keys
                if (numRecipientPublicKeyIds > 0) {
                    int ret = checkCryptoAndSetEncryptionKeys(this.recipients, account.getCryptoProvider());
                    switch (ret) {
                        case ActionCode.NOT_NEEDED:
                            waitingForResult = false;
                            break;
                        case ActionCode.SUCCESS:
                            return;
                        case ActionCode.FAILURE:
                            waitingForResult = false;
                            this.callback2.onError(null);
                            return;
                        default:
                            break;
                    }
                }
            }

            boolean encryptReady = encrypt && pgpData.hasEncryptionKeys();
            boolean signReady = isSignEnabled() && pgpData.hasSignatureKey();
            // && binds tighter than ||, so this proceeds either when there is nothing to encrypt
            // or sign, or when output already exists from an earlier pass. The second case stops a
            // re-entered call from processing the message twice.
            if (!encryptReady && !signReady || pgpData.getEncryptedData() != null) {
                // finish saving
                waitingForResult = false;
                this.callback2.onProceed();
            } else {
                // sign
                String signature = this.callback2.getSignData().getText();
                PgpSupport pgpSupport = account.getCryptoProvider();
                waitingForResult = true;
                // false means signing could not be started; the owner is told through onError.
                if (!pgpSupport.sign(activity, signature, pgpData)) {
                    waitingForResult = false;
                    this.callback2.onError(null);
                }
            }
        } else {
            this.callback2.onProceed();
        }
    }

    /**
     * Handles the results of the activities started for encryption and/or signing.
     */
    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including request codes passed on to the crypto provider
        // below.
        waitingForResult = false;
        if (requestCode == REQUEST_CODE_ENCRYPT_AND_OR_SIGN) {
            if (resultCode == K10Activity.RESULT_OK) {
                executeWithInput(data);
            } else {
                callback2.onError(null);
            }
            return true;
        } else if (requestCode == REQUEST_CODE_USER_INTERACTION) {
            // The interaction for GET_KEY_IDS returns the ids in the result Intent. Once keyIds is
            // set, startOpenPgpOperation skips the query and continues.
            if (resultCode == K10Activity.RESULT_OK && data.hasExtra("key_ids")) {
                keyIds = data.getLongArrayExtra("key_ids");
                startOpenPgpOperation();
            } else {
                callback2.onError(null);
            }
            return true;
        } else {
            PgpSupport pgpSupport = account.getCryptoProvider();
            // Returns false when no provider is available, so the caller can handle the request
            // code itself.
            return pgpSupport.isAvailable() && pgpSupport.onActivityResult(this, requestCode, resultCode, data, pgpData);
        }
    }

    private void startOpenPgpOperation() {
        if (encrypt) {
            // the key ids haven't been retrieved yet
            if (keyIds == null) {
                // keyIds is cached across calls; updateRecipients sets it back to null, so a
                // changed recipient list triggers a new query.
                waitingForResult = true;

                // request the key ids of the recipients from the OpenPGP provider
                Intent data = new Intent("org.openintents.openpgp.action.GET_KEY_IDS");
                data.putExtra("user_ids", getRecipientUserIds());

                K10Activity activity = this.activity;
                // Blocking call whose result is handled right here, unlike executeApiAsync in
                // executeWithInput.
                Intent result = new OpenPgpApi(activity, serviceConnection.getService()).executeApi(data, null, null);

                // A result without "result_code" is treated as an error.
                switch (result.getIntExtra("result_code", RESULT_CODE_ERROR)) {
                    case RESULT_CODE_SUCCESS: {
                        waitingForResult = false;
                        if (result.hasExtra("key_ids")) {
                            keyIds = result.getLongArrayExtra("key_ids");
                        } else {
                            callback2.onError(null);
                            return;
                        }
                        break;
                    }
                    case RESULT_CODE_USER_INTERACTION_REQUIRED: {
                        startPendingIntent(result, REQUEST_CODE_USER_INTERACTION);
                        // waitingForResult stays true until onActivityResult handles
                        // REQUEST_CODE_USER_INTERACTION.
                        return;
                    }

                    case RESULT_CODE_ERROR: {
                        waitingForResult = false;
                        OpenPgpError error = result.getParcelableExtra("error");
                        String errorMsg = error != null ? error.getMessage() : null;
                        Logger.error("K-@", "OpenPGP Error Message:" + errorMsg);
                        callback2.onError(errorMsg);
                        return;
                    }
                    default:
                        break;
                }
            }

            // Same rule as in encrypt(): fewer key ids than recipients either stops (forced
            // encryption) or warns once. The warning is skipped once the user has chosen to
            // continue.
            if (keyIds.length < recipients.length) {
                if (account.isEncryptionForced()) {
                    // No further warning display.
                    ActivityHelper.showMessageDialog(activity, NO_CONTINUE_DLG_TAG,
                            R.string.no_continue_without_public_key_dlg_title,
                            R.string.no_continue_without_public_key_instructions_fmt);

                    return;
                } else if (!continueWithoutPublicKey) {
                    // Just display warning dialog
                    activity.showDialog(PUBLIC_KEY_DLG_TAG, PublicKeyWarningDialog.newInstance());
                    return;
                }
            }
        }

        if (pgpData.getEncryptedData() != null || (!encrypt && !isSignEnabled())) {
            // Nothing to do, just save draft :)
            callback2.onProceed();
            return;
        }

        // null when not encrypting; the cleartext signing branch does not use it.
        String[] userIds = getRecipientUserIds();

        boolean enoughEncryptionKeys = (keyIds != null && keyIds.length > 0);
        if (encrypt && isSignEnabled() && enoughEncryptionKeys) {
            executeWithInput(new Intent("org.openintents.openpgp.action.SIGN_AND_ENCRYPT")
                    .putExtra("user_ids", userIds)
                    .putExtra("key_ids", keyIds)
                    .putExtra("ascii_armor", true));
        } else if (isSignEnabled()) {
            executeWithInput(new Intent("org.openintents.openpgp.action.CLEARTEXT_SIGN"));
        } else if (encrypt) {
            if (enoughEncryptionKeys) {
                executeWithInput(new Intent("org.openintents.openpgp.action.ENCRYPT")
                        .putExtra("user_ids", userIds)
                        .putExtra("key_ids", keyIds)
                        .putExtra("ascii_armor", true));
            } else {
                callback2.onProceed();
            }
        }
    }

    private String[] getRecipientUserIds() {
        String[] userIds = null;
        if (encrypt) {
            ArrayList<String> addrStrings = new ArrayList<String>();
            // Only called while encrypting, and it needs recipients to be set; otherwise it
            // returns null.
            for (EmailAddress address : recipients) {
                addrStrings.add(address.getAddress());
            }
            userIds = addrStrings.toArray(new String[addrStrings.size()]);
        }
        return userIds;
    }

    private void executeWithInput(Intent data) {
        // Tells the provider which identity is sending.
        data.putExtra("account_name", PgpHelper.formatAddress(identity));

        InputStream is = getMessageInputStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        K10Activity activity = this.activity;
        OpenPgpCallback openPgpCallback = new OpenPgpCallback(os);

        OpenPgpApi api = new OpenPgpApi(activity, serviceConnection.getService());

        // Set before the asynchronous call. OpenPgpCallback clears it on success or error but
        // leaves it set when user interaction is needed.
        waitingForResult = true;

        api.executeApiAsync(data, is, os, openPgpCallback);
    }

    private InputStream getMessageInputStream() {
        String rawmsg = callback2.getSignData().getText();
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(rawmsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error("K-@", "UnsupportedEncodingException.", e);
        }
        return is;
    }

    private void startPendingIntent(Intent result, int i) {
        PendingIntent pendingIntent = result.getParcelableExtra("intent");
        try {
            // The request code picks the branch of onActivityResult that handles the outcome.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), i, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.error("K-@", "SendIntentException", e);
        }
    }

    private final class OpenPgpCallback implements OpenPgpApi.IOpenPgpCallback {
        private ByteArrayOutputStream os;

        private OpenPgpCallback(ByteArrayOutputStream os) {
            this.os = os;
        }

        @Override
        public void onReturn(Intent result) {
            switch (result.getIntExtra("result_code", RESULT_CODE_ERROR)) {
                case RESULT_CODE_SUCCESS: {

                    try {
                        String output = os.toString("UTF-8");

                        if (K10Application.DEBUG) {
                            Logger.info("K-@",
                                    "result: " + os.toByteArray().length + " str=" + output);
                        }

                        // Once this is set, later calls to encrypt() and startOpenPgpOperation()
                        // proceed directly instead of running the operation again.
                        pgpData.setEncryptedData(output);

                        // continue with current operation, just pass through
                        waitingForResult = false;
                        callback2.onProceed();
                    } catch (UnsupportedEncodingException e) {
                        Logger.error("K-@", "UnsupportedEncodingException", e);
                    }
                    break;
                }
                case RESULT_CODE_USER_INTERACTION_REQUIRED: {
                    // Reuses REQUEST_CODE_ENCRYPT_AND_OR_SIGN, so onActivityResult feeds the
                    // returned Intent back into executeWithInput and the same operation resumes.
                    startPendingIntent(result, REQUEST_CODE_ENCRYPT_AND_OR_SIGN);
                    break;
                }
                case RESULT_CODE_ERROR: {
                    String msg = "";
                    String errorMsg = activity.getString(R.string.openpgp_error);
                    OpenPgpError error = result.getParcelableExtra("error");
                    if (error != null) {
                        msg = error.getMessage();
                        // Example: the openpgp_error string followed by ": " and the provider
                        // message. Without a provider message, only the string is shown.
                        errorMsg += (msg != null ? ": " + msg : "");

                        Logger.error("K-@", "OpenPGP Error ID:" + error.getErrorId());
                    }

                    Logger.error("K-@", "OpenPGP Error Message:" + msg);
                    waitingForResult = false;
                    callback2.onError(errorMsg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final boolean onDialogResult(Fragment dialog, Object result, boolean canceled) {
        if (canceled) {
            // the user has canceled one of the dialogs
            return false;
        }
        String tag = dialog.getTag();
        if (PUBLIC_KEY_DLG_TAG.equals(tag)) {
            waitingForResult = false;
            // The public key dialog delivers a Boolean; a true value means the user chose to send
            // without all public keys.
            boolean contWithoutPublicKeys = (Boolean) result;
            if (contWithoutPublicKeys) {
                // proceed button has been pressed
                continueWithoutPublicKey = true;
                // Re-enters with the stored recipients and callback. continueWithoutPublicKey is
                // now true, so the warning is not shown again.
                encrypt(recipients, callback2);
            } else {
                // cancel button has been pressed
                continueWithoutPublicKey = false;
                callback2.onError(null);
            }
            return true;
        } else if (NO_CONTINUE_DLG_TAG.equals(tag)) {
            waitingForResult = false;
            callback2.onError(null);
            return true;
        } else {
            // this is not the dialog you are looking for
            return false;
        }
    }

    @Override
    public final void onEncryptClicked() {
        waitingForResult = false;
        if (pgpData.hasEncryptionKeys()) {
            // this is reentrant, so do not call *any* callback before this call
            encrypt(recipients, callback2);
        } else {
            callback2.onError(null);
        }
    }

    @Override
    public final void onSignKeySelected() {
        waitingForResult = false;
        if (pgpData.getEncryptedData() != null) {
            // this is reentrant, so do not call *any* callback before this call
            encrypt(recipients, callback2);
        } else {
            callback2.onError(null);
        }
    }

    @Override
    public final void onRefresh() {
        updateView();
    }

    @Override
    protected final void onAccountChanged() {
        updateEncryptionState();
    }

    public final boolean isWaitingForResult() {
        return waitingForResult;
    }

    public final boolean isSignEnabled() {
        // Signing counts as enabled either by an explicit request or by a chosen signature key.
        return signRequested || (pgpData != null && pgpData.hasSignatureKey());
    }

    public final boolean isEncrypting() {
        return encrypt;
    }

    public final String getEncryptedData() {
        return pgpData != null ? pgpData.getEncryptedData() : null;
    }

    /**
     * Callback interface
     */
    public interface EncryptCallback extends ComposeCallback {

        /**
         * This method is called when an error occurs.
         *
         * @param message optional error message (can be null!)
         */
        void onError(String message);

        /**
         * This method is called when encryption (if activated) and signing was successful.
         */
        void onProceed();

        /**
         * This method is called when signing is activated to retrieve the data that needs to be signed.
         *
         * @return SignData ... the data that needs to be signed.
         */
        SignData getSignData();

    }

    /**
     * Returns the number of recipients whose public key ids are known or can (probably) be retrieved.
     * Returns 0 if the message isn't going to be encrypted.
     */
    private int checkCryptoSetupForEncryption(EmailAddress[] addresses, boolean isEncrypt) {
        // add or get the public key ids of the selected recipients
        int numRecipientPublicKeyIds = 0;
        if (isEncrypt) {
            PgpSupport pgpSupport = account.getCryptoProvider();
            if (pgpData.hasEncryptionKeys()) {
                // we know the keys already
                numRecipientPublicKeyIds = pgpData.getEncryptionKeys().length;
            } else if (pgpSupport.isAvailable()) {
                // Counts recipients for whom the provider reports a public key. Only addresses are
                // checked here, not the keys themselves.
                for (EmailAddress address : addresses) {
                    if (pgpSupport.hasPublicKeyForEmail(address.getAddress())) {
                        // we will (probably) be able to get the
                        // key(s)
                        numRecipientPublicKeyIds++;
                    }
                }
            }
        }

        return numRecipientPublicKeyIds;
    }

    private int checkCryptoAndSetEncryptionKeys(EmailAddress[] addresses, final PgpSupport pgpSupport) {
        int ret;
        // encrypt
        if (encrypt && !pgpData.hasEncryptionKeys()) {

            StringBuilder addrSb = new StringBuilder();
            for (EmailAddress address : addresses) {
                if (addrSb.length() != 0) {
                    addrSb.append(',');
                }
                addrSb.append(address.getAddress());
            }
            if (addrSb.length() != 0) {
                addrSb.append(',');
            }
            addrSb.append(identity.getEmail());
            if (pgpSupport.selectEncryptionKeys(activity, addrSb.toString(), pgpData)) {
                ret = ActionCode.SUCCESS;
            } else {
                ret = ActionCode.FAILURE;
            }
        } else {
            // nothing to do here, we have the keyids already
            ret = ActionCode.NOT_NEEDED;
        }

        return ret;
    }

    /**
     * This method sets the recipients whenever the recipient list changes to update the crypto provider id.
     * <p/>
     * If this results in setting the crypto provider id, this method will update its UI.
     *
     * @param addresses the recipients
     */
    public final void updateRecipients(EmailAddress[] addresses) {
        // Automatic encryption only ever turns encryption on here, never off. The first recipient
        // with a known key is enough.
        if (account.isAutoEncrypt()) {
            if (account.getCryptoProvider().isAvailable()) {
                PgpSupport pgpSupport = account.getCryptoProvider();
                if (pgpSupport.isAvailable()) {
                    for (EmailAddress address : addresses) {
                        if (pgpSupport.hasPublicKeyForEmail(address.getAddress())) {
                            encrypt = true;
                            continueWithoutPublicKey = false;
                            updateView();
                            break;
                        }
                    }
                }
            } else if (account.isOpenPgpProvider()) {
                encrypt = true;
                updateView();
            }
        }
        // Always cleared so the OpenPGP path fetches key ids for the new recipient list.
        keyIds = null;
    }

    /**
     * Request whether this message should be signed or not and call onSignKeySelected() if everything is fine.
     *
     * @param signRequested whether this message should be signed or not
     * @return "signRequested" to indicate the requested action (e.g. in case we call onSignKeySelected() directly)
     */
    public final boolean setSignRequested(boolean signRequested) {
        if (account.getCryptoProvider().isAvailable()) {
            if (signRequested) {
                // get key, this will eventually call onSignKeySelected() -> GUI changes back to "selected" afterwards
                waitingForResult = true;
                PgpSupport pgpSupport = account.getCryptoProvider();
                // The parameter is overwritten with whether key selection could be started, and
                // that value is returned. The field is left unchanged; signing then depends on the
                // selected key.
                signRequested = pgpSupport.selectSecretKey(activity);
                if (!signRequested) {
                    waitingForResult = false;
                }
            } else {
                // Disabling signing clears the chosen key, since isSignEnabled() also returns true
                // when a signature key is set.
                pgpData.setSignatureKeyId(0L);
            }
        } else {
            pgpData.setSignatureKeyId(0L);
            this.signRequested = signRequested;
        }

        updateView();
        changed = true;

        return signRequested;
    }

    /**
     * Enables/Disables the "encrypt" flag and update the GUI according to the new state.
     *
     * @param encrypt true to encrypt the draft, false otherwise
     * @return "encrypt" flag that will be used (encryption can't be disabled if the account forces it)
     */
    public final boolean setEncrypt(boolean encrypt) {
        // Forced encryption cannot be turned off; the returned value tells the caller what
        // actually applies.
        this.encrypt = (account.isEncryptionForced() ? true : encrypt);
        updateView();
        changed = true;
        return this.encrypt;
    }

    /**
     * Resets the "continue without pub key" flag, the waiting state and the encryption keys.
     */
    public final void reset() {
        continueWithoutPublicKey = false;
        waitingForResult = false;
        // Clearing the keys makes the next encrypt() run key selection again.
        pgpData.setEncryptionKeys((long[]) null);
    }

    /**
     * Update the UI depending on the crypto settings.
     */
    private void updateView() {
        boolean sign = isSignEnabled();
        if (sign && account.getCryptoProvider().isAvailable()) {
            // Placeholder shown when no user id can be found for the signature key.
            userIdView.setText(R.string.unknown_crypto_signature_user_id);
            userIdRestView.setText("");

            String userId = pgpData.getSignatureUserId();
            if (userId == null) {
                userId = account.getCryptoProvider().getUserId(pgpData.getSignatureKeyId());
                pgpData.setSignatureUserId(userId);
            }

            if (userId != null) {
                final String[] emailParts = pgpData.getSignatureUserId().split(" <", 2);
                String userId2 = emailParts[0];
                userIdView.setText(userId2);
                if (emailParts.length > 1) {
                    String email = "<" + emailParts[1];
                    userIdRestView.setText(email);
                }
            }

            signContainer.setVisibility(View.VISIBLE);
            signSeparator.setVisibility(View.VISIBLE);
        } else if (sign && account.isOpenPgpProvider()) {
            String userId2 = identity.getEmail();

            userIdView.setText(userId2);
            userIdRestView.setText("");

            signContainer.setVisibility(View.VISIBLE);
            signSeparator.setVisibility(View.VISIBLE);
        } else {
            signContainer.setVisibility(View.GONE);
            signSeparator.setVisibility(View.GONE);
        }

        encryptImage1.setVisibility(encrypt ? View.VISIBLE : View.GONE);
        encryptImage2.setVisibility(encrypt ? View.VISIBLE : View.GONE);
        encryptImage3.setVisibility(encrypt ? View.VISIBLE : View.GONE);

        // make sure the menu buttons are updated as well
        activity.supportInvalidateOptionsMenu();

        // inform the owner about the state change
        callback.reset();
    }


}
