/*
 * Wraps a user message in a USER_MSG ErrorEvent and tracks it through the owner, but drops it when
 * the JSON exceeds ReportLimits.getMaxEventBytes. Dropped messages are reported to
 * ExceptionReportManager with code 3001 and no throwable; any other failure is reported with code
 * 8001.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.exception.ExceptionReportManager;

class ReportErrorTask implements Runnable {
    final StatEngine owner;
    final String message;

    ReportErrorTask(StatEngine owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Before the owner has started, the message is dropped with no log entry.
        if (!owner.started.get()) return;
        try {
            ErrorEvent event;
            event = new ErrorEvent(StatEngine.appContext, ErrorType.USER_MSG, message,
                    null, null);
            String content = event.toJsonString();
            // The length is counted in bytes of the default charset, not in characters, so
            // multi-byte text reaches the limit sooner.
            int length = content.getBytes().length;
            if (length > ReportLimits.getMaxEventBytes()) {
                // Oversized messages are logged in full but never tracked.
                OdkLog.error("reportError error is too long " + message);
                ExceptionReportManager.getInstance(StatEngine.appContext).reportException(
                        null,
                        3001,
                        "reportError too long " + message.substring(0, 100));
                return;
            }
            owner.trackEventWithValue(content, event.getEventIndex());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("reportError", e);
            ExceptionReportManager.getInstance(StatEngine.appContext)
                    .reportException(e, 8001, "reportError " + message + " " + e.toString());
        }
    }

}
