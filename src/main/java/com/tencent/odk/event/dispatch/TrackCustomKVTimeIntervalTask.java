/*
 * Tracks a custom event that has only key-value properties and a caller-supplied duration. The
 * event is built with null params and given the interval as its duration. It is then approved by
 * StatEngine.checkCanReport, measured against ReportLimits.getMaxEventBytes and passed to the
 * owner's trackEventWithValue. Nothing happens before the owner has started.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.Properties;

class TrackCustomKVTimeIntervalTask implements Runnable {
    final StatEngine owner;
    final String eventId;
    final Properties properties;
    /**
     * Used as the event's duration; this task applies no range check to it.
     */
    final int interval;

    TrackCustomKVTimeIntervalTask(StatEngine owner, String eventId, Properties properties, int interval) {
        this.owner = owner;
        this.eventId = eventId;
        this.properties = properties;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (!owner.started.get()) return;
        try {
            CustomEvent event;
            event = new CustomEvent(StatEngine.appContext, eventId, null,
                    properties);
            // The duration is set before checkCanReport, so the check sees the complete event.
            event.setDuration(interval);
            // A refusal ends the task silently, with no log or report.
            if (!StatEngine.checkCanReport(owner, eventId, event)) return;
            String content = event.toJsonString();
            int length = content.getBytes().length;
            // Oversized events are dropped and reported with code 3001 and their byte length, so
            // the caller never learns the event was lost.
            if (length > ReportLimits.getMaxEventBytes()) {
                OdkLog.error("trackCustomKVTimeIntervalEvent " + eventId + " too long can not report");
                ExceptionReportManager.getInstance(StatEngine.appContext).reportException(null,
                        3001, "trackCustomKVTimeIntervalEvent " + eventId + " too long, length = " + length);
                return;
            }
            owner.trackEventWithValue(content, event.getEventIndex());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("trackCustomKVTimeIntervalEvent", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "trackCustomKVTimeIntervalEvent " + eventId + " " + e.toString());
        }
    }
}
