/*
 * Sends one prebuilt statistics report as an HTTP POST to StatConfig's report URL, with the
 * manager's shared ReportCallback handling the status. ReportTask hands it to ThreadPools.execute
 * after it has already rescheduled itself and reset the counters.
 */
package com.tencent.odk.eventstat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.dispatch.StatEngine;

class HttpReportTask implements Runnable {
    final ReportTask reportTask;
    final String report;

    HttpReportTask(ReportTask reportTask, String report) {
        this.reportTask = reportTask;
        this.report = report;
    }

    @Override
    public void run() {
        try {
            // The switch is checked again at send time, so a report built before reporting was
            // turned off is dropped.
            if (StatEngine.getInstance((Context) null).isEventReportEnabled()) {
                HttpSender.sendPostWithCallback(StatConfig.getBossReportUrl(), report.getBytes(), reportTask.stats.reportCallback);
            }
        } catch (Throwable e) {
            // Any failure is only logged. The counters were already reset, so this report's
            // figures are not sent again.
            OdkLog.errorWithThrowable("report event stat http excute", e);
        }
    }
}
