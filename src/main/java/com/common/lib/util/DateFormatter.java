package com.common.lib.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats dates for texts handed to other apps (the Tasker variables).
 */
public final class DateFormatter {

    private DateFormatter() {}

    /**
     * The date and time in the default locale's short form; null for no date.
     */
    public static String format(Date date) {
        return date == null ? null : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
