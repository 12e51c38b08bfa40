/*
 * Adds one successful batch send to the manager's batch-success figures: the event count, one more
 * attempt, the elapsed time, and a wider min/max range. EventStatManager runs it on the check
 * pool.
 */
package com.tencent.odk.eventstat;

class BathUploadOkTask implements Runnable {
    final EventStatManager stats;
    final int count;
    final int useTime;

    BathUploadOkTask(EventStatManager stats, int count, int useTime) {
        this.stats = stats;
        this.count = count;
        this.useTime = useTime;
    }

    @Override
    public void run() {
        stats.bathUploadOkCount += count;
        stats.bathUploadOkTimes = stats.bathUploadOkTimes + 1;
        stats.bathUploadOkTotalTime = stats.bathUploadOkTotalTime + useTime;
        if (useTime > stats.bathUploadOkMaxTime) {
            stats.bathUploadOkMaxTime = useTime;
        }
        // Here 0 stands for "no sample yet", so the first useTime always becomes the minimum.
        if (useTime < stats.bathUploadOkMinTime || stats.bathUploadOkMinTime == 0) {
            stats.bathUploadOkMinTime = useTime;
        }
    }
}
