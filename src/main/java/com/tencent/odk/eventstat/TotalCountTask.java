/*
 * Adds a newly reported number of events to the manager's totalCount for the current report cycle.
 */
package com.tencent.odk.eventstat;

class TotalCountTask implements Runnable {
    final EventStatManager stats;
    final int count;

    TotalCountTask(EventStatManager stats, int count) {
        this.stats = stats;
        this.count = count;
    }

    @Override
    public void run() {
        stats.totalCount += count;
    }
}
