/*
 * Records one failed upload. It adds the events, the attempt and the time to the failure totals,
 * then, by the result code, adds the same count and one attempt to exactly one error bucket.
 */
package com.tencent.odk.eventstat;

class UploadResultTask implements Runnable {
    final EventStatManager stats;
    final int count;
    final int useTime;
    final int result;

    UploadResultTask(EventStatManager stats, int count, int useTime, int result) {
        this.stats = stats;
        this.count = count;
        this.useTime = useTime;
        this.result = result;
    }

    @Override
    public void run() {
        // The failure totals grow for every result code. The switch below only chooses the extra
        // bucket.
        stats.uploadFailCount += count;
        stats.uploadFailedTimes = stats.uploadFailedTimes + 1;
        stats.uploadFailedTotalTime = stats.uploadFailedTotalTime + useTime;
        if (useTime > stats.uploadFailedMaxTime) {
            stats.uploadFailedMaxTime = useTime;
        }
        // A minimum of 0 means unset, so the first failure time is always kept.
        if (useTime < stats.uploadFailedMinTime || stats.uploadFailedMinTime == 0) {
            stats.uploadFailedMinTime = useTime;
        }
        // Each code has one bucket: 4009 goes to unknownHost, 4004 to http, 4003 to server and
        // 4006 to responseMsg. Any other value, including 0, goes to other.
        switch (result) {
            case 4009: // 域名解析错误
                stats.unknownHostErrorCount += count;
                stats.unknownHostErrorTimes += 1;
                break;

            case 4004:
                stats.httpErrorCount += count;
                stats.httpErrorTimes += 1;
                break;

            case 4003: // 服务器返回错误数据
                stats.serverErrorCount += count;
                stats.serverErrorTimes += 1;
                break;

            case 4006: // 解析服务器数据错误
                stats.responseMsgErrorCount += count;
                stats.responseMsgErrorTimes += 1;
                break;

            default:
                stats.otherErrorCount += count;
                stats.otherErrorTimes += 1;
                break;
        }
    }
}
