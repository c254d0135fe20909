package com.onegravity.k10.util.crypto;

import android.content.Context;
import android.content.pm.PackageManager;

import com.onegravity.k10.K10Application;

/**
 * Tells whether the APG crypto app is installed; the account's cryptography screen offers it as
 * a provider only then.
 */
public class CryptoHelper {

    private static final String APG_PACKAGE = "org.thialfihar.android.apg";

    private static CryptoHelper instance;

    private Boolean apgAvailable;

    /**
     * The shared helper; a null context means the application's.
     */
    public static synchronized CryptoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    /**
     * Looks up APG again (it may have been installed since the last look-up).
     */
    public void initialize() {
        apgAvailable = null;
        isApgAvailable();
    }

    public boolean isApgAvailable() {
        if (apgAvailable == null) {
            try {
                K10Application.getAppContext().getPackageManager().getPackageInfo(APG_PACKAGE, 0);
                apgAvailable = true;
            } catch (PackageManager.NameNotFoundException e) {
                apgAvailable = false;
            }
        }
        return apgAvailable;
    }
}
