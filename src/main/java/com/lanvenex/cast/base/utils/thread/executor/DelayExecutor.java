/*
 * Static facade that hands one-shot delayed tasks to ThreadUtils's worker-thread scheduler, with
 * delayMillis passed through unchanged.
 */
package com.lanvenex.cast.base.utils.thread.executor;

import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

/**
 * Runs a task once after a delay, off the main thread.
 */
public class DelayExecutor {

    public static void postDelayed(Runnable task, long delayMillis) {
        ThreadUtils.runOnWorkerThreadDelayed(task, delayMillis);
    }
}
