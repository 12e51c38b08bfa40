/*
 * Turns a caller's Throwable into a USER_EXCEPTION ErrorEvent that carries the throwable and its
 * message, and tracks it through the owner when its JSON fits within
 * ReportLimits.getMaxEventBytes. Oversized events are logged and reported with code 3001 and no
 * throwable; failures while building or tracking are reported with code 8001.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.exception.ExceptionReportManager;

class ReportExceptionTask implements Runnable {
    final StatEngine owner;
    final Throwable throwable;

    ReportExceptionTask(StatEngine owner, Throwable throwable) {
        this.owner = owner;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        if (!owner.started.get()) return;
        try {
            ErrorEvent event;
            event = new ErrorEvent(StatEngine.appContext, ErrorType.USER_EXCEPTION,
                    throwable.getMessage(), throwable, null);
            String content = event.toJsonString();
            // The comparison uses the byte length in the default charset, not the character count.
            int length = content.getBytes().length;
            if (length > ReportLimits.getMaxEventBytes()) {
                OdkLog.error("reportException exception is too long " + throwable.toString());
                ExceptionReportManager.getInstance(StatEngine.appContext).reportException(
                        null, 3001,
                        "reportException too long " + throwable.toString() + " msg:" +
                                throwable.getMessage());
                return;
            }
            owner.trackEventWithValue(content, event.getEventIndex());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("reportException", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "reportException " + e.toString());
        }

    }
}
