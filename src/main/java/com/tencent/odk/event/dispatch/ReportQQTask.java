/*
 * Stores a QQ number in CommonParams, then builds an AdditionEvent and tracks its JSON through the
 * owner. Nothing happens before the owner has started.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.service.event.AdditionEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.exception.ExceptionReportManager;

class ReportQQTask implements Runnable {
    final StatEngine owner;
    final String qqNumber;

    ReportQQTask(StatEngine owner, String qqNumber) {
        this.owner = owner;
        this.qqNumber = qqNumber;
    }

    @Override
    public void run() {
        if (!owner.started.get()) return;
        try {
            // Set before the event is built, so the new number is already in CommonParams when
            // AdditionEvent is constructed.
            CommonParams.setQQNumber(qqNumber);
            AdditionEvent event = new AdditionEvent(StatEngine.appContext);
            String content = event.toJsonString();
            // No size check is applied before tracking.
            owner.trackEventWithValue(content, event.getEventIndex());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("reportQQ", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "reportQQ " + e.toString());
        }
    }
}
