/*
 * Adds one successful single upload to the manager's figures: the event count, one more attempt,
 * the elapsed time, and the min/max range.
 */
package com.tencent.odk.eventstat;

class UploadOkTask implements Runnable {
    final EventStatManager stats;
    final int count;
    final int useTime;

    UploadOkTask(EventStatManager stats, int count, int useTime) {
        this.stats = stats;
        this.count = count;
        this.useTime = useTime;
    }

    @Override
    public void run() {
        stats.uploadOkCount += count;
        stats.uploadOkTimes = stats.uploadOkTimes + 1;
        stats.uploadOkTotalTime = stats.uploadOkTotalTime + useTime;
        if (useTime > stats.uploadOkMaxTime) {
            stats.uploadOkMaxTime = useTime;
        }
        // A minimum of 0 counts as unset. For example, 0 then 200 gives 200, and a later 120 gives
        // 120.
        if (useTime < stats.uploadOkMinTime || stats.uploadOkMinTime == 0) {
            stats.uploadOkMinTime = useTime;
        }
    }
}
