/*
 * Collects counters about event uploads and sends them as a periodic report. The static entry
 * points do nothing unless StatEngine says event reporting is on. Each one hands a small Runnable
 * to ThreadPools.checkPool, and that Runnable updates the shared int fields of the single
 * instance. The first addTotalCount also schedules a ReportTask, which snapshots these fields into
 * a report, resets them and keeps rescheduling itself. The scheduled flag ties the two together,
 * so only one report chain is pending at a time.
 */
package com.tencent.odk.eventstat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.event.dispatch.StatEngine;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventStatManager {
    /**
     * The lone instance. It is volatile so the double-checked creation in getInstance publishes it
     * fully.
     */
    private volatile static EventStatManager instance = null;

    /**
     * Set while a ReportTask chain is pending. addTotalCount sets it and ReportTask clears it when
     * it stops rescheduling.
     */
    AtomicBoolean scheduled = new AtomicBoolean(false);
    Context context;
    /**
     * The fields ending in Count add up events. The fields ending in Times add up attempts, one
     * per recorded call.
     */
    int totalCount = 0;
    int uploadOkCount = 0;
    int uploadFailCount = 0;

    int httpErrorCount = 0;
    int httpErrorTimes = 0;
    int responseMsgErrorCount = 0;
    int responseMsgErrorTimes = 0;
    int otherErrorCount = 0;
    int otherErrorTimes = 0;
    int serverErrorCount = 0;
    int serverErrorTimes = 0;

    /**
     * Min, max and total are in the caller's useTime units. A min of 0 means no sample in this
     * cycle.
     */
    int uploadOkMinTime = 0;
    int uploadOkMaxTime = 0;
    int uploadOkTotalTime = 0;
    int uploadOkTimes = 0;

    int uploadFailedMinTime = 0;
    int uploadFailedMaxTime = 0;
    int uploadFailedTotalTime = 0;
    int uploadFailedTimes = 0;
    int unknownHostErrorCount = 0;
    int unknownHostErrorTimes = 0;

    int bathUploadOkCount = 0;
    int bathUploadFailedCount = 0;

    int bathUploadOkMinTime = 0;
    int bathUploadOkMaxTime = 0;
    int bathUploadOkTotalTime = 0;
    int bathUploadOkTimes = 0;

    int bathUploadFailedMinTime = 0;
    int bathUploadFailedMaxTime = 0;
    int bathUploadFailedTotalTime = 0;
    int bathUploadFailedTimes = 0;

    /**
     * One callback shared by every report send. It only looks at the HTTP status.
     */
    ResultCallback reportCallback = new ReportCallback(this);

    private EventStatManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept. Contexts passed on later calls are ignored.
     */
    public static EventStatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EventStatManager.class) {
                if (instance == null) {
                    instance = new EventStatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * ReportTask calls this right after it builds the report string, so each report covers one
     * cycle only.
     */
    final void resetCounters() {
        totalCount = 0;
        uploadOkCount = 0;
        uploadFailCount = 0;

        httpErrorCount = 0;
        httpErrorTimes = 0;
        responseMsgErrorCount = 0;
        responseMsgErrorTimes = 0;
        otherErrorCount = 0;
        otherErrorTimes = 0;
        serverErrorCount = 0;
        serverErrorTimes = 0;

        uploadOkMinTime = 0;
        uploadOkMaxTime = 0;
        uploadOkTotalTime = 0;
        uploadOkTimes = 0;

        uploadFailedMinTime = 0;
        uploadFailedMaxTime = 0;
        uploadFailedTotalTime = 0;
        uploadFailedTimes = 0;
        unknownHostErrorCount = 0;
        unknownHostErrorTimes = 0;

        bathUploadOkCount = 0;
        bathUploadFailedCount = 0;

        bathUploadOkMinTime = 0;
        bathUploadOkMaxTime = 0;
        bathUploadOkTotalTime = 0;
        bathUploadOkTimes = 0;

        bathUploadFailedMinTime = 0;
        bathUploadFailedMaxTime = 0;
        bathUploadFailedTotalTime = 0;
        bathUploadFailedTimes = 0;
    }

    /**
     * @param count 新增的事件条数
     */
    private void addTotalCount(int count) {
        // Only the caller that flips false to true schedules a ReportTask, so repeated calls do
        // not stack report chains. The first report runs one statistics cycle later.
        if (scheduled.compareAndSet(false, true)) {
            OdkLog.debug("begin event upload statistics");
            ThreadPools.checkPool.schedule(new ReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
        }
        // The counter is updated on the pool rather than on the caller's thread, like every other
        // recording path here.
        ThreadPools.checkPool.execute(new TotalCountTask(this, count));
    }

    /**
     * @param count    共有多少条数据，上传成功
     * @param useTime 上传成功所用时间
     */
    private void recordUploadOk(int count, int useTime) {
        ThreadPools.checkPool.execute(new UploadOkTask(this, count, useTime));
    }

    /**
     * 记录上传失败 把包含指定错误码的类型统计一下
     */
    private void recordUploadResult(int count, int result, int useTime) {
        // The result code decides which error bucket UploadResultTask adds to. Every call also
        // counts as a failure.
        ThreadPools.checkPool.execute(new UploadResultTask(this, count, useTime, result));
    }

    public static void addTotalCount(Context context, int count) {
        // When event reporting is off, nothing is recorded and no report is scheduled.
        if (StatEngine.getInstance(context).isEventReportEnabled()) {
            EventStatManager.getInstance(context).addTotalCount(count);
        }
    }

    public static void recordUploadOk(Context context, int count, int useTime) {
        if (StatEngine.getInstance(context).isEventReportEnabled()) {
            EventStatManager.getInstance(context).recordUploadOk(count, useTime);
        }
    }

    /**
     * httpCode becomes the result code that UploadResultTask switches on.
     */
    public static void recordUploadResult(Context context, int count, int httpCode, int useTime) {
        if (StatEngine.getInstance(context).isEventReportEnabled()) {
            EventStatManager.getInstance(context).recordUploadResult(count, httpCode, useTime);
        }
    }

    /**
     * 记录批量上传成功 整个批量发送方法记录成功
     */
    private void recordBathUploadOk(int count, int useTime) {
        ThreadPools.checkPool.execute(new BathUploadOkTask(this, count, useTime));
    }

    /**
     * 记录批量上传失败 整个批量发送方法记录失败
     */
    private void recordBathUploadFailed(int count, int result, int useTime) {
        ThreadPools.checkPool.execute(new BathUploadFailedTask(this, count, useTime));
    }

    public static void recordBathUploadOk(Context context, int count, int useTime) {
        if (StatEngine.getInstance(context).isEventReportEnabled()) {
            EventStatManager.getInstance(context).recordBathUploadOk(count, useTime);
        }
    }

    public static void recordBathUploadFailed(Context context, int count, int result, int useTime) {
        if (StatEngine.getInstance(context).isEventReportEnabled()) {
            EventStatManager.getInstance(context).recordBathUploadFailed(count, result, useTime);
        }
    }
}
