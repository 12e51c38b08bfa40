/*
 * Runs a cloud history pull, then reposts itself fifteen minutes later; scheduleSync's
 * removeCallbacks is what cancels the cycle.
 */
package com.lanvenex.cast.business.record;

class PeriodicSyncTask implements Runnable {
    final HistoryManager manager;

    PeriodicSyncTask(HistoryManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        HistoryManager.requestSyncRecordToLocalTime(manager, null);
        manager.mainHandler.postDelayed(manager.syncTask, 15 * 60 * 1000);
    }
}
