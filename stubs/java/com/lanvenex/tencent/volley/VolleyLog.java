// Stand-in for the maker's Volley fork log facade, not the real library. Lines go to the
// installed Logger, or to logcat under the tag "Volley".
package com.lanvenex.tencent.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {

    private static final String TAG = "Volley";

    /** Log sink; b is a warning and a an error, each with an optional throwable. */
    public interface Logger {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int b(String tag, String msg, Throwable th);

        int e(String tag, String msg);

        int a(String tag, String msg, Throwable th);
    }

    private static volatile Logger logger;
    private static volatile boolean debug;

    /** Installs the sink; with debug false, debug lines are dropped. */
    public static void a(Logger sink, boolean debugEnabled) {
        logger = sink;
        debug = debugEnabled;
    }

    /** Debug line. */
    public static void a(String msg) {
        if (logger != null) {
            if (debug) {
                logger.d(TAG, msg);
            }
        } else {
            Log.d(TAG, msg);
        }
    }

    /** Error line with a tag. */
    public static void b(String tag, String msg) {
        if (logger != null) {
            logger.a(tag, msg, null);
        } else {
            Log.e(tag, msg);
        }
    }

    /** Warning line with a tag. */
    public static void c(String tag, String msg) {
        if (logger != null) {
            logger.b(tag, msg, null);
        } else {
            Log.w(tag, msg);
        }
    }

    /** Error line from a format, with its throwable. */
    public static void a(Throwable th, String format, Object... args) {
        String msg = format(format, args);
        if (logger != null) {
            logger.a(TAG, msg, th);
        } else {
            Log.e(TAG, msg, th);
        }
    }

    /** Error line from a format. */
    public static void b(String format, Object... args) {
        String msg = format(format, args);
        if (logger != null) {
            logger.e(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
