/*
 * Runnable that passes a page resume to the engine's SessionManager, using the page name and
 * timestamp captured when the task was created. It does nothing while the engine's started flag is
 * false, and any exception is logged and reported with code 8001.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

//on Resume
class ResumeTask implements Runnable {
    final String pageName;
    final long timestamp;
    final StatEngine engine;

    ResumeTask(StatEngine statEngine, String name, long time) {
        this.engine = statEngine;
        this.pageName = name;
        this.timestamp = time;
    }

    @Override
    public void run() {
        if (!engine.started.get()) {
            return;
        }

        try {
            engine.sessionManager.onPageResume(this.pageName, this.timestamp);
        } catch (Exception e) {
            OdkLog.errorWithThrowable("onResume", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "onResume " + e.toString());
        }
    }
}
