/*
 * Builds and checks the Bundle exchanged with Tasker: create stamps it with the installed
 * package's version code, and isValid accepts it only if that key is present and holds an int,
 * logging the reason otherwise.
 */
package com.onegravity.k10.util.tasker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.k10.contacts.Logger;
import com.onegravity.k10.K10Application;

public final class TaskerBundles { 
    

    public static boolean isValid(Bundle bundle) {
        boolean result = false;
        if (bundle == null) {
            return false;
        } else if (!bundle.containsKey("com.onegravity.k10.tasker.INT_VERSION_CODE")) {
            Logger.error("K-@", String.format("bundle must contain extra %s", "com.onegravity.k10.tasker.INT_VERSION_CODE"));
        } else if (bundle.getInt("com.onegravity.k10.tasker.INT_VERSION_CODE", 0) !=
                bundle.getInt("com.onegravity.k10.tasker.INT_VERSION_CODE", 1)) {
            Logger.error("K-@", String.format("bundle extra %s appears to be the wrong type.  It must be an int", 
                    "com.onegravity.k10.tasker.INT_VERSION_CODE"));
        } else {
            result = true;
        }
        return result;
    }

    public static Bundle create() {
        Bundle bundle = new Bundle();
        bundle.putInt("com.onegravity.k10.tasker.INT_VERSION_CODE", getVersionCode());
        return bundle;
    }

    private static int getVersionCode() {
        // Stays 1 if UnsupportedOperationException is thrown; any other exception is rethrown
        // wrapped in a RuntimeException.
        int version = 1;
        try {
            Context context = K10Application.getAppContext();
            PackageManager pm = context.getPackageManager(); 
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (UnsupportedOperationException e) {
            // ignore
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return version;
    }

}
