/*
 * Gives an info and error shorthand that forwards unchanged to PLog.
 */
package com.lanvenex.cast.base.log;

/**
 * Short static logging entry for callers outside the log package; lines go through PLog.
 */
public class Logger {

    public static void info(String tag, String msg) {
        PLog.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        PLog.error(tag, msg);
    }
}
