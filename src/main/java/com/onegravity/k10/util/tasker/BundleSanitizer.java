package com.onegravity.k10.util.tasker;

import android.content.Intent;
import android.os.Bundle;

public final class BundleSanitizer {

    /**
     * Clears the intent's extras and returns true if they cannot be read.
     */
    public static boolean hasCorruptExtras(Intent intent) {
        // A null intent, like a null or readable bundle, counts as not corrupt.
        if (intent == null) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        return clearIfCorrupt(bundle);
    }
    
    /**
     * Clears the bundle and returns true if accessing its contents throws.
     */
    public static boolean clearIfCorrupt(Bundle bundle) {
        boolean result = false;
        if (bundle != null) {
            try {
                // Any read forces the bundle to unparcel, so contents that cannot be unmarshalled
                // throw here.
                bundle.containsKey(null);
            } catch (Exception e) {
                bundle.clear();
                result = true;
            }
        }
        return result;
    }
}
