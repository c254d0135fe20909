/*
 * Replaces the API of the OpenPGP API library (org.openintents.openpgp), which no registry serves.
 * The provider app that does the crypto is a host program not rebuilt here: the stand-in answers
 * every call with an error result. Only what the app calls.
 */
package org.openintents.openpgp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.openintents.openpgp.OpenPgpError;

import java.io.InputStream;
import java.io.OutputStream;

public class OpenPgpApi {

    public static final String ACTION_DECRYPT_VERIFY = "org.openintents.openpgp.action.DECRYPT_VERIFY";
    public static final String EXTRA_REQUEST_ASCII_ARMOR = "ascii_armor";

    public static final String RESULT_CODE = "result_code";
    public static final int RESULT_CODE_ERROR = 0;
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_USER_INTERACTION_REQUIRED = 2;
    public static final String RESULT_ERROR = "error";
    public static final String RESULT_INTENT = "intent";

    public interface IOpenPgpCallback {
        void onReturn(Intent result);
    }

    private final IBinder service;

    public OpenPgpApi(Context context, IBinder service) {
        this.service = service;
    }

    /**
     * Calls back on the main thread.
     */
    public void executeApiAsync(Intent data, InputStream is, OutputStream os, final IOpenPgpCallback callback) {
        final Intent result = new Intent();
        result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
        result.putExtra(RESULT_ERROR, new OpenPgpError(service == null ? "not connected to an OpenPGP provider"
                : "the OpenPGP provider can't be reached"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReturn(result);
            }
        });
    }
}
