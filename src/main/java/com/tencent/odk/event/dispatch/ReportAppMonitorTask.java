/*
 * Builds an app-monitor event from a StatAppMonitor and passes its JSON and event index to the
 * owner's trackEventWithValue. It does nothing until the owner has started, and unlike the error
 * and custom-event tasks it applies no size limit.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.client.service.event.AppMonitorEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

class ReportAppMonitorTask implements Runnable {
    final StatEngine owner;
    final StatAppMonitor monitor;

    ReportAppMonitorTask(StatEngine owner, StatAppMonitor monitor) {
        this.owner = owner;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // Checked outside the try, so before init finishes the monitor data is dropped silently.
        if (!owner.started.get()) return;
        try {
            AppMonitorEvent event = new AppMonitorEvent(StatEngine.appContext, monitor);
            String content = event.toJsonString();
            owner.trackEventWithValue(content, event.getEventIndex());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("reportAppMonitorStat", e);
            // The report includes the monitor's interface name, which helps locate the failing
            // call.
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "reportAppMonitorStat " + monitor.getInterfaceName() + e.toString());
        }
    }
}
