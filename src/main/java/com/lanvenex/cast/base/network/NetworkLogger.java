/*
 * Receives each network log message; level is an android.util.Log priority such as Log.WARN.
 */
package com.lanvenex.cast.base.network;

public interface NetworkLogger {

    void log(int level, String tag, String msg, Throwable throwable);
}
