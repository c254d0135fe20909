/*
 * Answers edition and identity questions for the rest of the app: whether the full edition runs
 * (read from K10Application), which label and content-provider authority to use, the
 * attachment-provider URI, and whether a fixed expiry date has passed. Every member is static, and
 * the only stored state is the lazily built attachment URI.
 */
package com.k10.contacts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.onegravity.k10.K10Application;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public final class AppInfo {
   
    private static String attachmentProviderUri;

    public static boolean isFull() {
        return K10Application.isFullVersion();
    }

    public static boolean isFree() {
        return !isFull();
    }

    /**
     * The fixed date is parsed in SHORT style with the US locale. If parsing throws, expiry stays
     * equal to now, and now.after(now) is false, so a parse failure never reports expiry.
     */
    public static boolean isPastExpiry() {
        Date now = new Date();
        Date expiry = now;
        try {
            DateFormat instance = DateFormat.getDateInstance(3, Locale.US);
            expiry = instance.parse("12/31/2099");
        } catch (ParseException e) {}
        return now.after(expiry);
    }

    public static String getAppLabel() {
        // Only the non-full edition asks PackageManager for the installed package's label. An
        // exception or a null label falls through to the fixed label that the full edition always
        // gets.
        if (!isFull()) {
            Context cOntext = K10Application.getAppContext();
            PackageManager packageManager = cOntext.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(cOntext.getApplicationInfo().packageName, 0);
                CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                if (applicationLabel != null) {
                    return applicationLabel.toString();
                }
            } catch (Exception e) {}
        }
        return "K-@ Mail Pro";
    }

    public static String getContentAuthority(boolean forDevice) {
        return forDevice ? "com.onegravity.k10.free.k10contentprovider" : "com.onegravity.k10.free.k10contentprovider.private";
    }

    public static String getAttachmentProviderUri() {
        // Built on the first call and reused afterwards.
        if (attachmentProviderUri == null) {
            attachmentProviderUri = "content://com.onegravity.k10.free.attachmentprovider";
        }
        return attachmentProviderUri;
    }
}
