/*
 * Delays tasks onto the main thread through the one Handler that HandlerHelper shares.
 */
package com.lanvenex.aiagent.base.thread;

import com.lanvenex.aiagent.base.util.HandlerHelper;

/**
 * Runs tasks on the main thread through the shared main-looper Handler.
 */
public class ThreadUtils {

    public static void postDelayed(Runnable task, long delayMillis) {
        // A null task is dropped silently; no later cancellation is possible because the Runnable
        // is not kept here.
        if (task == null) {
            return;
        }
        HandlerHelper.getHandler().postDelayed(task, delayMillis);
    }
}
