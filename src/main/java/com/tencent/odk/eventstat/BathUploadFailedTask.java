/*
 * Adds one failed batch send to the manager's batch-failure figures: the event count, one more
 * attempt, the elapsed time, and a wider min/max range. EventStatManager runs it on the check
 * pool.
 */
package com.tencent.odk.eventstat;

class BathUploadFailedTask implements Runnable {
    final EventStatManager stats;
    final int count;
    final int useTime;

    BathUploadFailedTask(EventStatManager stats, int count, int useTime) {
        this.stats = stats;
        this.count = count;
        this.useTime = useTime;
    }

    @Override
    public void run() {
        stats.bathUploadFailedCount += count;
        stats.bathUploadFailedTimes = stats.bathUploadFailedTimes + 1;
        stats.bathUploadFailedTotalTime = stats.bathUploadFailedTotalTime + useTime;
        if (useTime > stats.bathUploadFailedMaxTime) {
            stats.bathUploadFailedMaxTime = useTime;
        }
        // A minimum of 0 means no sample yet, so the first time is always taken. For example, 0
        // then 150 gives 150, and a later 90 gives 90.
        if (useTime < stats.bathUploadFailedMinTime || stats.bathUploadFailedMinTime == 0) {
            stats.bathUploadFailedMinTime = useTime;
        }
    }
}
