/*
 * Runnable queued by StatEngine.startNewSession that asks the SessionManager for a new session,
 * stamped with the time the task runs rather than the time it was queued. It does nothing until
 * the engine is started, and failures are logged and reported with code 8001.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

class StartSessionTask implements Runnable {
    final StatEngine engine;

    StartSessionTask(StatEngine statEngine) {
        this.engine = statEngine;
    }

    @Override
    public void run() {
        if (!engine.started.get()) {
            return;
        }

        try {
            engine.sessionManager.newSession(false, System.currentTimeMillis());
        } catch (Throwable e) {
            OdkLog.errorWithThrowable(e.getMessage(), e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "startNewSession " + e.toString());
        }
    }
}
