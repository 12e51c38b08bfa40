/*
 * Hands a page-end record with id, duration and params to the owner's session manager. Unlike
 * ReportEventTask, it does not check that the owner has started, so it also runs before init or
 * after a failed init.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.Map;

class ReportEventNoCheckTask implements Runnable {
    final StatEngine owner;
    final String eventId;
    final long duration;
    final Map params;

    ReportEventNoCheckTask(StatEngine owner, String eventId, long duration, Map params) {
        this.owner = owner;
        this.eventId = eventId;
        this.duration = duration;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            owner.sessionManager.recordPageEnd(eventId, duration, params);
        } catch (Exception e) {
            // Failures are logged at warn level and reported with code 8001 under the same
            // canReportThisEvent label that ReportEventTask uses.
            OdkLog.warnWithThrowable("canReportThisEvent", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001,
                    "canReportThisEvent e error : " + e.toString());
        }
    }
}
