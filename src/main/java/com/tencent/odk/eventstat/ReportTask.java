/*
 * Runs once per statistics cycle on the check pool. If there is nothing to report, or no network,
 * it clears the manager's scheduled flag and stops. Otherwise it schedules its next run, builds a
 * query string of app and device fields plus every counter, resets the counters and passes the
 * string to HttpReportTask. Because the chain ends on an idle or offline cycle, the next
 * EventStatManager.addTotalCount starts it again.
 */
package com.tencent.odk.eventstat;

import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.device.DeviceInfo2;
import com.tencent.odk.event.dispatch.NetworkMonitor;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.event.storage.SqliteEventStore;

import java.util.concurrent.TimeUnit;

class ReportTask implements Runnable {
    final EventStatManager stats;

    ReportTask(EventStatManager stats) {
        this.stats = stats;
    }

    /**
     * Builds an ampersand-joined key=value body. Device and app fields come first, then the
     * counters as they stand at this moment.
     */
    private String buildReportString() {
        StringBuilder sb = new StringBuilder(300);
        sb.append("BossId=YOUR_BOSS_ID");
        sb.append("&Pwd=YOUR_BOSS_PASSWORD");
        sb.append("&appkey=").append(CommonParams.getAppKey(stats.context));

        StatEngine se = StatEngine.getInstance(stats.context);
        sb.append("&omgid=").append(se.getDeviceId());
        sb.append("&omgbizid=").append(se.getCachedDeviceId());
        sb.append("&android_id=").append(CommonParams.getAndroidId(stats.context));
        sb.append("&imei=").append(CommonParams.getImei(stats.context));
        sb.append("&mac=").append(DeviceInfo2.getCachedDeviceId(stats.context));

        // Ampersands in device strings become dashes so they cannot split a key=value pair.
        sb.append("&model=").append(Build.MODEL.replaceAll("&", "-"));
        sb.append("&mf=").append(Build.MANUFACTURER.replaceAll("&", "-"));
        sb.append("&os=1");
        sb.append("&os_ver=").append(Build.VERSION.RELEASE);
        sb.append("&sdk_ver=").append("5.1.9.020");
        sb.append("&app_ver=").append(CommonParams.getAppVersion(stats.context));
        sb.append("&ch=").append(StatConfig.getInstallchannel(stats.context));
        // Client time in whole seconds: milliseconds divided by 1000.
        sb.append("&cTime=").append(System.currentTimeMillis() / 1000);
        sb.append("&rom=").append(Build.FINGERPRINT.replaceAll("&", "-"));
        sb.append("&op=").append(DeviceInfo2.getSimOperator(stats.context));
        sb.append("&cn=").append(DeviceInfo2.queryNetworkState(stats.context));
        sb.append("&ct=").append(DeviceInfo2.getNetworkType(stats.context));


        sb.append("&totalCount=").append(stats.totalCount);
        sb.append("&uploadOkCount=").append(stats.uploadOkCount);
        sb.append("&uploadFaileCount=").append(stats.uploadFailCount);

        sb.append("&otherErrorCount=").append(stats.otherErrorCount);
        sb.append("&otherErrorTimes=").append(stats.otherErrorTimes);
        sb.append("&httpErrorCount=").append(stats.httpErrorCount);
        sb.append("&httpErrorTimes=").append(stats.httpErrorTimes);
        sb.append("&serverErrorCount=").append(stats.serverErrorCount);
        sb.append("&serverErrorTimes=").append(stats.serverErrorTimes);
        sb.append("&reponseMsgErrorCount=").append(stats.responseMsgErrorCount);
        sb.append("&reponseMsgErrorTimes=").append(stats.responseMsgErrorTimes);
        // This key is always sent as 0 and has no matching counter.
        sb.append("&serverErrorMsgCount=").append(0);
        sb.append("&unknownhostErrorCount=").append(stats.unknownHostErrorCount);
        sb.append("&unknownhostErrorTimes=").append(stats.unknownHostErrorTimes);

        sb.append("&uploadOkMinTime=").append(stats.uploadOkMinTime);
        sb.append("&uploadOkMaxTime=").append(stats.uploadOkMaxTime);
        sb.append("&uploadOkTimes=").append(stats.uploadOkTimes);
        sb.append("&uploadOkTotalTime=").append(stats.uploadOkTotalTime);

        sb.append("&uploadFailedMaxTime=").append(stats.uploadFailedMaxTime);
        sb.append("&uploadFailedTimes=").append(stats.uploadFailedTimes);
        sb.append("&uploadFailedMinTime=").append(stats.uploadFailedMinTime);
        sb.append("&uploadFailedTotalTime=").append(stats.uploadFailedTotalTime);

        // Read from the event store at build time, so it is a live figure and not a reset counter.
        sb.append("&localDbCount=").append(SqliteEventStore.getInstance(stats.context).getStoredEventCount());

        sb.append("&bathUploadOkMaxTime=").append(stats.bathUploadOkMaxTime);
        sb.append("&bathUploadFailedMaxTime=").append(stats.bathUploadFailedMaxTime);
        sb.append("&bathUploadOkCount=").append(stats.bathUploadOkCount);
        sb.append("&bathUploadFailedCount=").append(stats.bathUploadFailedCount);
        sb.append("&bathUploadOkTimes=").append(stats.bathUploadOkTimes);
        sb.append("&bathUploadFailedTimes=").append(stats.bathUploadFailedTimes);
        sb.append("&bathUploadOkTotalTime=").append(stats.bathUploadOkTotalTime);
        sb.append("&bathUploadFailedTotalTime=").append(stats.bathUploadFailedTotalTime);
        sb.append("&bathUploadOkMinTime=").append(stats.bathUploadOkMinTime);
        sb.append("&bathUploadFailedMinTime=").append(stats.bathUploadFailedMinTime);

        // A random number that makes each report body differ.
        sb.append("&_dc=").append(Math.random());
        String report = CommonUtils.sanitizeField(sb.toString());
        // the report carries credentials and device ids, so only its size is logged
        OdkLog.debug("report length : " + report.length());

        return report;
    }

    @Override
    public void run() {
        // Only these five counters are checked. If all are zero, the chain ends without sending,
        // and a later addTotalCount sets the flag and schedules it again.
        if (stats.totalCount == 0 && stats.uploadOkCount == 0 && stats.uploadFailCount == 0 && stats.bathUploadOkCount == 0 && stats.bathUploadFailedCount == 0) {
            stats.scheduled.compareAndSet(true, false);
            OdkLog.debug("no event, cancel event statistics");
            return;
        }
        // When offline, the chain also ends, but the counters are kept and go into the first
        // report after it restarts.
        if (!NetworkMonitor.getInstance(stats.context).isNetworkAvailable()) {
            stats.scheduled.compareAndSet(true, false);
            OdkLog.debug("no network, cancel event statistics");
            return;
        }
        // Rescheduling comes before the build and the send, so the cycle goes on even if building
        // or sending fails later.
        ThreadPools.checkPool.schedule(this, StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
        String report = buildReportString();
        // The reset must follow the build. Resetting first would send all zeros, and anything
        // recorded after this point goes into the next report.
        stats.resetCounters();
        ThreadPools.execute(new HttpReportTask(this, report));
    }
}
