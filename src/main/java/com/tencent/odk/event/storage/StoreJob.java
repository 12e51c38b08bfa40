/*
 * Base class for database jobs on a SqliteEventStore. run skips execute while the store is
 * disabled. It turns any Throwable from execute into a log entry and a 7003 report that carries
 * storedCount, so no failure escapes to the worker thread.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

abstract class StoreJob implements Runnable {
    final SqliteEventStore store;
    private String namePrefix;

    public StoreJob(SqliteEventStore store, String name) {
        this.store = store;
        namePrefix = "";
        // The name plus a space prefixes the 7003 message; for example, the name DelayedLoadJob
        // gives "DelayedLoadJob " followed by t.toString().
        this.namePrefix = name + ' ';
    }

    public abstract void execute();

    @Override
    public void run() {
        try {
            if (!this.store.enabled) {
                return;
            }

            execute();
        } catch (Throwable t) {
            OdkLog.errorWithThrowable(this.namePrefix, t);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(t, 7003, namePrefix + t.toString(), store.storedCount.get());
        }
    }
}
