/*
 * Runnable that passes a page pause to the engine's SessionManager, using the page name and
 * timestamp captured when the task was created. It does nothing while the engine's started flag is
 * false, and any exception is logged and reported with code 8001.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

// on Pause
class PauseTask implements Runnable {
    final String pageName;
    final long timestamp;
    final StatEngine engine;

    PauseTask(StatEngine statEngine, String name, long time) {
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
            engine.sessionManager.onPagePause(this.pageName, this.timestamp);
        } catch (Exception e) {
            OdkLog.errorWithThrowable("onPause", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "onPause " + e.toString());
        }
    }
}
