/*
 * Tracks the permission task group. It logs each finished task and, when the whole group
 * completes, marks the manager as initialized, calls the queued InitializeListeners, runs the
 * manager's post-initializer with the stored Application, and logs the total time.
 */
package com.lanvenex.cast.initializer;

import android.app.Application;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.cotask.CoTaskConfig;
import com.lanvenex.cast.schedule.graph.DagCallback;
import com.lanvenex.cast.schedule.graph.InitialTaskGroup;

/**
 * 需要权限的初始化任务执行结果监听
 */
class PermissionInitListener implements DagCallback {
    final InitManager manager;
    final InitialTaskGroup dag;
    final Application application;
    final long startTime;

    PermissionInitListener(InitManager manager, InitialTaskGroup dag, Application application, long startTime) {
        this.manager = manager;
        this.dag = dag;
        this.application = application;
        this.startTime = startTime;
    }

    @Override
    public void onTaskFinished(CoTaskConfig task) {
        int count = dag.size();
        PLog.info("InitializerMgr", "onTaskFinished: " + task.bodyClass.getSimpleName() + ", " + count + " task left");
    }

    @Override
    public void onAllFinished() {
        PLog.info("InitializerMgr", "onDagFinished");
        // The flag is set under the manager's lock so that addListener either sees it and calls
        // back immediately, or queues the listener before this loop runs.
        synchronized (manager) {
            manager.initialized = true;
        }

        // Listeners run in the order they were added, on the thread that delivers onAllFinished;
        // the list is not cleared afterwards.
        for (InitializeListener listener : manager.listeners) {
            listener.onInitializeFinished();
        }

        // The Application becomes the post-initializer's first argument, which BaseInitializer.run
        // casts back to Application.
        manager.postInitializer.run(application);
        PLog.warn("InitializerMgr", "initialize permission group finished, time cost:" + (System.currentTimeMillis() - startTime));
    }
}
