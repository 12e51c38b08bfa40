/*
 * Creates the main-looper Handler lazily and shares it with ThreadUtils and ToastUtils.
 */
package com.lanvenex.aiagent.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One shared Handler on the main looper.
 */
public class HandlerHelper {
    /**
     * Volatile is needed for the double-checked locking in getHandler.
     */
    private static volatile Handler sHandler;

    public static Handler getHandler() {
        if (sHandler == null) {
            // The lock is taken only on first use; the second check stops two racing threads from
            // each making a Handler.
            synchronized (HandlerHelper.class) {
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }
}
