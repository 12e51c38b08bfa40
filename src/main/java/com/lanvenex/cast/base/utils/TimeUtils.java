/*
 * Formats epoch milliseconds as text in the default time zone.
 */
package com.lanvenex.cast.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** The time in milliseconds as local "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long timeMillis) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
