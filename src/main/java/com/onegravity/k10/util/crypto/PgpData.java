/*
 * Holds a composed message's crypto state as a Parcelable, so it can be written into and restored
 * from a Parcel, field by field in one fixed order. A signature key id of 0 counts as no signing
 * key, and a null or empty key array counts as no encryption keys. The getters and setters pass
 * the array reference itself, so a caller changing the returned array changes this object's keys.
 */
package com.onegravity.k10.util.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The crypto state of a message being composed: the signing key and its user id, the encryption
 * keys, and the signed and/or encrypted text once the provider has made it.
 */
public class PgpData implements Parcelable {

    /**
     * 0 means no signing key, which is what hasSignatureKey tests.
     */
    private long signatureKeyId;

    private String signatureUserId;

    /**
     * Null or length 0 both mean no encryption keys.
     */
    private long[] encryptionKeys;

    private String encryptedData;

    public PgpData() {
    }

    public boolean hasSignatureKey() {
        return signatureKeyId != 0;
    }

    public long getSignatureKeyId() {
        return signatureKeyId;
    }

    public void setSignatureKeyId(long keyId) {
        signatureKeyId = keyId;
    }

    public String getSignatureUserId() {
        return signatureUserId;
    }

    public void setSignatureUserId(String userId) {
        signatureUserId = userId;
    }

    public boolean hasEncryptionKeys() {
        return encryptionKeys != null && encryptionKeys.length > 0;
    }

    public long[] getEncryptionKeys() {
        return encryptionKeys;
    }

    public void setEncryptionKeys(long[] keys) {
        encryptionKeys = keys;
    }

    /**
     * @return the signed and/or encrypted text, null while there is none
     */
    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String data) {
        encryptedData = data;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel, since a Parcel has no
        // field names. Swapping two writes would shift every later read.
        dest.writeLong(signatureKeyId);
        dest.writeString(signatureUserId);
        // A null array is written as length -1, and createLongArray turns that back into null, so
        // the absent state survives the round trip.
        dest.writeLongArray(encryptionKeys);
        dest.writeString(encryptedData);
    }

    public static final Creator<PgpData> CREATOR = new Creator<PgpData>() {
        @Override
        public PgpData createFromParcel(Parcel source) {
            // The reader fills the private fields directly, in the same order that writeToParcel
            // used.
            PgpData data = new PgpData();
            data.signatureKeyId = source.readLong();
            data.signatureUserId = source.readString();
            data.encryptionKeys = source.createLongArray();
            data.encryptedData = source.readString();
            return data;
        }

        @Override
        public PgpData[] newArray(int size) {
            return new PgpData[size];
        }
    };
}
