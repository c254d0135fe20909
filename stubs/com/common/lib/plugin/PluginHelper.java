/*
 * Replaces the Tasker/Locale plug-in helper that the app names com.common.lib.plugin.PluginHelper
 * (the maker's own copy, not served by any registry). Tasker is a host program not rebuilt here;
 * these are only the members the app calls, using Tasker's documented plug-in extras.
 */
package com.common.lib.plugin;

import android.content.Intent;
import android.os.Bundle;

public final class PluginHelper {

    /** Bundle of variables a plug-in hands back to the host in its result extras. */
    static final String EXTRA_VARIABLES_BUNDLE = "net.dinglisch.android.tasker.extras.VARIABLES";

    /** Space-separated keys of the plug-in bundle in which the host replaces variables. */
    static final String EXTRA_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";

    /** Variables ("%name\nlabel\ndescription") a condition or event can set, for the host's UI. */
    static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.extras.RELEVANT_VARIABLES";

    /** Data the plug-in passes with REQUEST_QUERY, which the host returns in QUERY_CONDITION. */
    static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";

    /** Capability bits the host sets in the intents it sends. */
    static final String EXTRA_HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    static final int CAPABILITY_CONDITION_RETURN_VARIABLES = 4;

    private PluginHelper() {}

    /** Puts the variables into the result extras of a query answer. */
    public static void addVariableBundle(Bundle resultExtras, Bundle variables) {
        resultExtras.putBundle(EXTRA_VARIABLES_BUNDLE, variables);
    }

    /** Tells the host which variables the plug-in can set (added to the edit activity's result). */
    public static void addRelevantVariables(Intent intent, String[] variableLines) {
        intent.putExtra(EXTRA_RELEVANT_VARIABLES, variableLines);
    }

    public static final class Variables {
        private Variables() {}

        /** The data the plug-in sent with its query request, returned by the host; null if none. */
        public static Bundle fromIntent(Intent intent) {
            return intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
        }
    }

    public static final class Host {
        private Host() {}

        /** Whether the host that sent these extras takes variables back from a condition. */
        public static boolean canReturnVariables(Bundle extras) {
            return extras != null
                    && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0) & CAPABILITY_CONDITION_RETURN_VARIABLES) != 0;
        }
    }

    public static final class KeyReplacement {
        private KeyReplacement() {}

        /** Asks the host to replace variables in the string values of these bundle keys. */
        public static void setKeys(Bundle bundle, String[] keys) {
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(key);
            }
            bundle.putString(EXTRA_VARIABLE_REPLACE_KEYS, sb.toString());
        }
    }
}
