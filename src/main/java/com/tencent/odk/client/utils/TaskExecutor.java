package com.tencent.odk.client.utils;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Runs the engine's tasks on its one thread, in the order they are handed in; the engine's
 * cache is touched only there.
 */
public class TaskExecutor {
    private final ScheduledThreadPoolExecutor executor;

    public TaskExecutor(ScheduledThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            OdkLog.errorWithThrowable("TaskExecutor execute", e);
        }
    }

    public void submit(Runnable task) {
        execute(task);
    }

    public void post(Runnable task) {
        execute(task);
    }
}
