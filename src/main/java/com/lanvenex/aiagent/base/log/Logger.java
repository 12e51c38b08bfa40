/*
 * Maps each level one-to-one onto android.util.Log with the caller's tag and adds nothing of its
 * own.
 */
package com.lanvenex.aiagent.base.log;

import android.util.Log;

/**
 * Static logging facade of the agent-side code; writes to logcat.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        // The message is the throwable's toString, or "null" when t is null, and the stack trace
        // is still attached.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
