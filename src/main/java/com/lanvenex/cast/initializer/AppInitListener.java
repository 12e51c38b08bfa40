/*
 * Logs the progress of the app-wide task group: one line per finished task with the group's
 * remaining size, and the total elapsed time once the group completes. It holds the group and the
 * start time given by InitManager.initApp. Unlike PermissionInitListener, it never marks the
 * manager as initialized and never notifies InitializeListeners.
 */
package com.lanvenex.cast.initializer;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.cotask.CoTaskConfig;
import com.lanvenex.cast.schedule.graph.DagCallback;
import com.lanvenex.cast.schedule.graph.InitialTaskGroup;

/**
 * APP初始化任务执行结果监听
 *
 */
class AppInitListener implements DagCallback {
    final InitManager manager;
    final InitialTaskGroup dag;
    final long startTime;

    AppInitListener(InitManager manager, InitialTaskGroup dag, long startTime) {
        this.manager = manager;
        this.dag = dag;
        this.startTime = startTime;
    }

    @Override
    public void onTaskFinished(CoTaskConfig task) {
        // The count is whatever the group reports at callback time, so the "tasks left" figure
        // depends on how the group updates its size as tasks complete.
        int count = dag.size();
        PLog.info("InitializerMgr", "onTaskFinished: " + task.bodyClass.getSimpleName() + ", " + count + " task left");
    }

    @Override
    public void onAllFinished() {
        PLog.info("InitializerMgr", "onDagFinished");
        PLog.warn("InitializerMgr", "initialize finised, time cost:" + (System.currentTimeMillis() - startTime));
    }
}
