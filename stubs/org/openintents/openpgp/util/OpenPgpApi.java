/*
 * Replaces the API of the OpenPGP API library (org.openintents.openpgp), which no registry serves.
 * Calls the bound provider service (IOpenPgpService2, the binder's local interface); without a
 * bound provider every call answers with an error result. Only what the app calls.
 */
package org.openintents.openpgp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.mail.core.io.IOUtils;

import org.openintents.openpgp.IOpenPgpService2;
import org.openintents.openpgp.OpenPgpError;

import java.io.InputStream;
import java.io.OutputStream;

public class OpenPgpApi {

    public static final String ACTION_GET_KEY_IDS = "org.openintents.openpgp.action.GET_KEY_IDS";
    public static final String ACTION_CLEARTEXT_SIGN = "org.openintents.openpgp.action.CLEARTEXT_SIGN";
    public static final String ACTION_ENCRYPT = "org.openintents.openpgp.action.ENCRYPT";
    public static final String ACTION_SIGN_AND_ENCRYPT = "org.openintents.openpgp.action.SIGN_AND_ENCRYPT";
    public static final String ACTION_DECRYPT_VERIFY = "org.openintents.openpgp.action.DECRYPT_VERIFY";

    public static final String EXTRA_USER_IDS = "user_ids";
    public static final String EXTRA_KEY_IDS = "key_ids";
    public static final String EXTRA_REQUEST_ASCII_ARMOR = "ascii_armor";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";

    public static final String RESULT_CODE = "result_code";
    public static final int RESULT_CODE_ERROR = 0;
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_USER_INTERACTION_REQUIRED = 2;
    public static final String RESULT_ERROR = "error";
    public static final String RESULT_INTENT = "intent";
    public static final String RESULT_KEY_IDS = "key_ids";

    public interface IOpenPgpCallback {
        void onReturn(Intent result);
    }

    private final IBinder service;

    public OpenPgpApi(Context context, IBinder service) {
        this.service = service;
    }

    /**
     * Runs the call on the calling thread. The output stream is closed when the provider is done.
     */
    public Intent executeApi(Intent data, InputStream is, OutputStream os) {
        try {
            IInterface provider = service == null ? null : service.queryLocalInterface(IOpenPgpService2.DESCRIPTOR);
            if (service == null) {
                return error(OpenPgpError.CLIENT_SIDE_ERROR, "not connected to an OpenPGP provider");
            } else if (!(provider instanceof IOpenPgpService2)) {
                return error(OpenPgpError.CLIENT_SIDE_ERROR, "the OpenPGP provider can't be reached");
            }
            // An exception thrown by the provider reaches the caller here. The library instead
            // catches it and returns an error result with CLIENT_SIDE_ERROR. This stub also passes
            // data on as given, without the API version extra the library adds.
            return ((IOpenPgpService2) provider).execute(data, is, os);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Runs the call on a background thread and calls back on the main thread.
     */
    public void executeApiAsync(final Intent data, final InputStream is, final OutputStream os,
                                final IOpenPgpCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = executeApi(data, is, os);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReturn(result);
                    }
                });
            }
        }, "OpenPgpApi").start();
    }

    private static Intent error(int errorId, String message) {
        Intent result = new Intent();
        result.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
        result.putExtra(RESULT_ERROR, new OpenPgpError(errorId, message));
        return result;
    }
}
