/*
 * Hands Runnables to an ExecutorService. Null tasks are ignored, and a refused task is logged
 * instead of thrown.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Queues jobs on one executor; with a single-thread executor they run one at a time in order.
 */
public class TaskQueue {
    private final ExecutorService executor;

    public TaskQueue(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // A refused task, for example one handed in after the executor has shut down, is
            // dropped without telling the caller.
            OdkLog.errorWithThrowable("TaskQueue execute", e);
        }
    }
}
