/*
 * Hands a page-begin record with id, duration and params to the owner's session manager once the
 * owner has started. The started check is inside the try, so an owner that has not started returns
 * quietly and nothing is reported.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.Map;

class ReportEventTask implements Runnable {
    final StatEngine owner;
    final String eventId;
    final long duration;
    final Map params;

    ReportEventTask(StatEngine owner, String eventId, long duration, Map params) {
        this.owner = owner;
        this.eventId = eventId;
        this.duration = duration;
        this.params = params;
    }

    /**
     * hit event check
     */

    @Override
    public void run() {
        try {
            if (!owner.started.get()) return;
            owner.sessionManager.recordPageBegin(eventId, duration, params);
        } catch (Exception e) {
            // Exceptions are logged as warnings, not errors, and forwarded with code 8001.
            OdkLog.warnWithThrowable("canReportThisEvent", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001,
                    "canReportThisEvent e error : " + e.toString());
        }
    }

}
