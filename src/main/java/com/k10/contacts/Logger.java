/*
 * Wraps android.util.Log: tags are cut to 23 characters, and messages get a time-of-day prefix.
 * The verbose, debug, info and plain warn methods log only when the global flag set by setEnabled
 * is on. Errors, and warnings with a throwable, log whenever Log.isLoggable allows; for them the
 * flag only controls the timestamp. Exceptions thrown while formatting in debug, info and warn are
 * swallowed, so that line is dropped.
 */
package com.k10.contacts;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Logger {

    /**
     * Starts false, so until setEnabled(true) is called the flag-gated methods write nothing.
     */
    private static boolean enabled;

    /**
     * SimpleDateFormat is not thread-safe, so timestamp() formats under a lock on this instance.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SS");

    private static ConcurrentLinkedQueue<String> logQueue = new ConcurrentLinkedQueue<String>();
    
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
    
    public static void verbose(String tag, String msg) {
        tag = tagFor(tag);
        if (enabled && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, timestamp() + " - " + msg);
        }
    }

    public static void debug(String tag, String msg) {
        tag = tagFor(tag);
        if (enabled && Log.isLoggable(tag, Log.DEBUG)) {
            try {
                // The message still passes through String.format; if formatting throws, nothing is
                // logged.
                Log.d(tag, timestamp() + " - " + String.format(msg, null));
            }
            catch (Throwable th) { /*ignore*/ }
        }
    }

    public static void info(String tag, String msg) {
        // Delegates with a null argument array so both overloads share one formatting and gating
        // path.
        info(tag, msg, (Object[])null);
    }

    public static void info(String tag, String msg, Object... args) {
        tag = tagFor(tag);
        if (enabled && Log.isLoggable(tag, Log.INFO)) {
            try {
                Log.i(tag, timestamp() + " - " + String.format(msg, args));
            }
            catch (Throwable th) { /*ignore*/ }
        }
    }

    public static void warn(String tag, String msg) {
        tag = tagFor(tag);
        if (enabled && Log.isLoggable(tag, Log.WARN)) {
            try {
                Log.w(tag, timestamp() + " - " + String.format(msg, null));
            }
            catch (Throwable th) { /*ignore*/ }
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        tag = tagFor(tag);
        // Unlike the single-argument warn, this overload ignores the enabled flag and does not
        // format msg.
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, (enabled ? timestamp() + " - " : "") + msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        tag = tagFor(tag);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, (enabled ? timestamp() + " - " : "") + msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        tag = tagFor(tag);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, (enabled ? timestamp() + " - " : "") + msg, tr);
        }
    }
    
    private static String timestamp() {
        synchronized (timeFormat) {
            return timeFormat.format(new Date());
        }
    }

    private static String tagFor(String tag)
    {
        // Tags longer than 23 characters are truncated to their first 23, since Log.isLoggable
        // rejects longer tags on older platform versions; a null tag throws here.
        return tag.length() <= 23 ? tag : tag.substring(0, 23);
     }
}
