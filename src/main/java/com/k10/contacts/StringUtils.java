/*
 * Static string helpers: formatting a millisecond duration as minutes, seconds and milliseconds, a
 * null-or-empty test, and a regex replace-all that hands back the input unchanged when nothing
 * matches.
 */
package com.k10.contacts;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private static int counter = 0;
    
    @TargetApi(9)
    public static String formatDuration(long duration)
    {
        String str;
        
        // For example, 125250 ms gives 2 minutes, 125 - 120 = 5 seconds and 125250 - 120000 - 5000
        // = 250 ms, so "2 min 5 sec 250 ms". Locale.US keeps the digits ASCII, and before API 9
        // only the raw milliseconds are printed.
        if (Build.VERSION.SDK_INT >= 9) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minutes);
            long millis = duration - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds);
            str = String.format(Locale.US, "%d min %d sec %d ms", minutes, seconds, millis);
        }
        else {
            str = duration + " ms";
        }
        
        return str;
    }

    public static boolean isEmpty(CharSequence chs) {
        // Null counts as empty, so callers need no separate null check.
        return chs == null || chs.length() == 0;
    }

    public static String replaceAll(String str, String pattern, String replacement) {
        try
        {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(str);
            StringBuffer sb = new StringBuffer();
            boolean replaced = false;
            while (m.find()) {
                // The replacement is interpreted by Matcher, so "$1" inserts group 1, and a
                // literal "$" or "\" must be escaped.
                m.appendReplacement(sb, replacement);
                replaced = true;
            }
            // The result is rebuilt only after at least one match; appendTail adds the text after
            // the last match, and with no match the original string is returned.
            if (replaced) {
                m.appendTail(sb);
                str = sb.toString();
            }
        }
        catch (Throwable th) {
            // Errors such as PatternSyntaxException reach the caller unchanged.
            throw th;
        }
        
        return str;
    }
}
