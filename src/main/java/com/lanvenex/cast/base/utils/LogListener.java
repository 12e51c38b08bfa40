package com.lanvenex.cast.base.utils;

/**
 * Receives log output in place of android.util.Log.
 */
public interface LogListener {
    /**
     * Called by Logger instead of android.util.Log once this listener is set.
     */
    void error(String tag, String msg);
    void info(String tag, String msg);
}
