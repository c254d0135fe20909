package com.k10.core.ui;

import android.content.Context;
import android.widget.Toast;

import com.onegravity.k10.K10Application;

/**
 * Builds toasts on the application context, so a toast may outlive the screen that asked for it
 * and a caller whose activity is already gone (null) still gets one.
 */
public final class Toaster {

    private Toaster() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(appContext(context), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(appContext(context), resId, duration);
    }

    private static Context appContext(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        return appContext != null ? appContext : K10Application.getAppContext();
    }
}
