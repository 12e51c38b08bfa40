/*
 * Finishes ExceptionReportManager setup on its executor. It fills manager.storage, sends stored
 * exceptions at once if the network is up, and then registers the manager's listener so that later
 * network changes trigger sends.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.dispatch.NetworkMonitor;

class DelayedLoadTask implements Runnable {
    final ExceptionReportManager manager;

    DelayedLoadTask(ExceptionReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Until this line runs, storage is null and the insert, delete and send-failed tasks
            // skip their work.
            manager.storage = ExceptionDbHelper.getInstance(manager.context);

            NetworkMonitor monitor = NetworkMonitor.getInstance(manager.context);
            if (monitor.isNetworkAvailable()) {
                new StoredExceptionJob(manager.storage).run();
            }
            monitor.addListener(manager.listener);
        } catch (Throwable t) {
            // Any failure is only logged, so storage may stay null and the listener may stay
            // unregistered.
            OdkLog.errorWithThrowable("ExceptionReportManager DelayedLoad", t);
        }
    }
}
