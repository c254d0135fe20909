package com.mail.core.mime;

import android.content.Context;

import com.k10.contacts.AppInfo;
import com.onegravity.k10.K10Application;

/**
 * The User-Agent header value of sent messages.
 */
public final class UserAgent {

    private UserAgent() {
    }

    /**
     * @return the app label followed by the version name, e.g. "K-@ Mail 4.1"
     */
    public static String get() {
        String agent = AppInfo.getAppLabel();
        try {
            Context context = K10Application.getAppContext();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) agent += " " + version;
        } catch (Exception e) {
            // no version: the label alone
        }
        return agent;
    }
}
