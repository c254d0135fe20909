package com.k10.contacts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.onegravity.k10.free.R;

/**
 * The change log shown once after an update. The app's version code of the last start is stored;
 * building the dialog object reads it and stores the current one, so the answers of isFirstRun and
 * isFirstRunEver hold for this start only.
 */
public final class ChangeLogDialog {

    private static final String KEY_LAST_VERSION = "ChangeLogDialog_lastVersion";

    private final Activity activity;
    private final int lastVersion;
    private final int currentVersion;

    public ChangeLogDialog(Activity activity) {
        this.activity = activity;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        lastVersion = prefs.getInt(KEY_LAST_VERSION, -1);
        int version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        currentVersion = version;
        prefs.edit().putInt(KEY_LAST_VERSION, currentVersion).apply();
    }

    /**
     * True on the first start of this version (after an update or a new install).
     */
    public boolean isFirstRun() {
        return lastVersion != currentVersion;
    }

    /**
     * True on the first start after a new install.
     */
    public boolean isFirstRunEver() {
        return lastVersion == -1;
    }

    public AlertDialog getLogDialog() {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.changelog_title)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
