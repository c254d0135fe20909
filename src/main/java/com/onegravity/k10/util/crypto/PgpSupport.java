package com.onegravity.k10.util.crypto;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.k10.mail.message.Message;

/**
 * A crypto provider of an account that works through its own activities (key selection, signing):
 * it starts them and takes their results in onActivityResult. OpenPGP provider apps are reached
 * through the OpenPGP API instead (see PgpHelper); an account without such a provider has a
 * NullPgpSupport.
 */
public abstract class PgpSupport {

    /**
     * The owner of a crypto operation, told when a step started by the provider has finished.
     */
    public interface PgpOperation {

        /**
         * The encryption keys have been selected (PgpData.getEncryptionKeys()).
         */
        void onEncryptClicked();

        /**
         * The signing step is done (PgpData.getEncryptedData() holds the signed text).
         */
        void onSignKeySelected();

        /**
         * The crypto state changed; the owner shows it again.
         */
        void onRefresh();
    }

    public abstract boolean isAvailable();

    public abstract boolean isNullProvider();

    /**
     * Lets the user choose the signing key; the choice arrives in onActivityResult.
     *
     * @return false if the selection could not be started
     */
    public abstract boolean selectSecretKey(Activity activity);

    /**
     * Lets the user choose the encryption keys for these comma-separated addresses; the choice
     * arrives in onActivityResult.
     *
     * @return false if the selection could not be started
     */
    public abstract boolean selectEncryptionKeys(Activity activity, String emails, PgpData pgpData);

    /**
     * Signs (and encrypts to pgpData's encryption keys, if any) this text; the result arrives in
     * onActivityResult.
     *
     * @return false if signing could not be started
     */
    public abstract boolean sign(Activity activity, String text, PgpData pgpData);

    public abstract boolean decryptMessage(Activity activity, String text, PgpData pgpData);

    public abstract boolean handleFragmentRequest(Fragment fragment, String text);

    /**
     * @return the ids of the secret keys of this address, null if there are none
     */
    public abstract long[] getSecretKeyIdsFromEmail(String email);

    public abstract boolean hasPublicKeyForEmail(String email);

    /**
     * @return the user id ("Name <address>") of this key, null if unknown
     */
    public abstract String getUserId(long keyId);

    /**
     * Takes the result of an activity this provider started, stores it in pgpData and tells the
     * operation.
     *
     * @return false if the request code is not this provider's
     */
    public abstract boolean onActivityResult(PgpOperation operation, int requestCode, int resultCode, Intent data,
                                             PgpData pgpData);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data, PgpData pgpData);

    public abstract boolean isEncryptedMessage(Message message);

    public abstract boolean isSignedMessage(Message message);
}
