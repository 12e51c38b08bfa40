/*
 * A thin wrapper over TaskQueue. submit and post both hand the task to execute, so they behave the
 * same.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Runs the engine's tasks on its one thread, in the order they are handed in; the engine's
 * cache is touched only there.
 */
public class TaskExecutor extends TaskQueue {

    public TaskExecutor(ScheduledThreadPoolExecutor executor) {
        super(executor);
    }

    public void submit(Runnable task) {
        execute(task);
    }

    public void post(Runnable task) {
        execute(task);
    }
}
