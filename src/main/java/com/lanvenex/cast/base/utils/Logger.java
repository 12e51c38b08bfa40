/*
 * Routes info and error logs to a registered LogListener, and falls back to android.util.Log until
 * one is set.
 */
package com.lanvenex.cast.base.utils;

import android.util.Log;

public class Logger {

    private static LogListener listener;

    /**
     * Null is ignored, so once a listener is set it cannot be cleared.
     */
    public static void setListener(LogListener listener) {
        if (listener != null) {
            Logger.listener = listener;
        }
    }

    public static void logInfo(String tag, String msg) {
        if (listener != null) {
            listener.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (listener != null) {
            listener.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
