/*
 * Formats epoch milliseconds with a pattern. It caches one SimpleDateFormat per pattern per
 * thread, so callers on different threads never share a formatter.
 */
package com.tencent.odk.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SimpleDateFormat is not thread-safe, so each thread keeps its own formatter per pattern.
 */
public class DateFormatCache {
    /**
     * Each thread's map starts empty and gains one entry per distinct pattern that thread formats.
     * Entries are never removed.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            return new HashMap<>();
        }
    };

    public static String formatDate(long time, String pattern) {
        Map<String, SimpleDateFormat> formats = FORMATS.get();
        SimpleDateFormat format = formats.get(pattern);
        if (format == null) {
            // Locale.US keeps month names, day names and digits the same on every device. The time
            // zone is still the device default.
            format = new SimpleDateFormat(pattern, Locale.US);
            formats.put(pattern, format);
        }
        return format.format(new Date(time));
    }
}
