/*
 * Builds a CustomEvent from an id, params and properties and tracks its JSON through the owner,
 * after StatEngine.checkCanReport approves it and only if it fits within
 * ReportLimits.getMaxEventBytes. Nothing runs before the owner has started. Oversized events are
 * reported with code 3001 and their measured length; other failures are reported with code 8001.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.Properties;

class TrackCustomEndEventTask implements Runnable {
    final StatEngine owner;
    final String eventId;
    final String[] params;
    final Properties properties;

    TrackCustomEndEventTask(StatEngine owner, String eventId, String[] params, Properties properties) {
        this.owner = owner;
        this.eventId = eventId;
        this.params = params;
        this.properties = properties;
    }

    @Override
    public void run() {
        if (!owner.started.get()) return;
        try {
            CustomEvent event = new CustomEvent(StatEngine.appContext, eventId, params, properties);
            // A refusal returns silently, with no log or report.
            if (!StatEngine.checkCanReport(owner, eventId, event)) return;
            String content = event.toJsonString();
            // The length is in bytes of the default charset. For example, 2,000 ASCII characters
            // are 2,000 bytes, while the same number of multi-byte characters is larger.
            int length = content.getBytes().length;
            if (length > ReportLimits.getMaxEventBytes()) {
                OdkLog.error("trackCustomEndEvent " + eventId + " too long can not report");
                ExceptionReportManager.getInstance(StatEngine.appContext).reportException(null,
                        3001, "trackCustomEndEvent " + eventId + " too long , length = " + length);
                return;

            }
            owner.trackEventWithValue(content, event.getEventIndex());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable(e.getMessage(), e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "trackCustomEndEvent " + eventId + " " + e.toString());
        }
    }
}
