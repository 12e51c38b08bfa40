/*
 * Routes network log messages to an installed NetworkLogger, or to android.util.Log when none is
 * set. The level passed to the logger is the matching Log priority constant.
 */
package com.lanvenex.cast.base.network;

import android.util.Log;

public class NetworkLog {

    /**
     * Shared by every caller. Once it is set, all messages go only to it.
     */
    private static NetworkLogger logger;

    /**
     * Null is ignored, so an installed logger cannot be removed through this method.
     */
    public static void setLogger(NetworkLogger logger) {
        if (logger != null) {
            NetworkLog.logger = logger;
        }
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (logger != null) {
            logger.log(Log.WARN, tag, msg, e);
        } else {
            Log.w(tag, msg, e);
        }
    }

    public static void info(String tag, String msg) {
        if (logger != null) {
            logger.log(Log.INFO, tag, msg, null);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logger != null) {
            logger.log(Log.WARN, tag, msg, null);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logger != null) {
            logger.log(Log.DEBUG, tag, msg, null);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logger != null) {
            logger.log(Log.ERROR, tag, msg, null);
        } else {
            Log.w(tag, msg);
        }
    }

    /**
     * Passes the throwable along so that the logger or Log can record its stack trace.
     */
    public static void error(String tag, String msg, Throwable e) {
        if (logger != null) {
            logger.log(Log.ERROR, tag, msg, e);
        } else {
            Log.w(tag, msg, e);
        }
    }
}
