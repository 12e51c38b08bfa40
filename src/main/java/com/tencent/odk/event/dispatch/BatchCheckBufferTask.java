/*
 * Periodic check that decides, from the report strategy and the current network, whether cached
 * events are sent now, left to the batch logic, or moved into the SQLite store. It reads and
 * clears the owner's sendScheduled flag, so a later scheduling call can set it again. When no
 * branch finds a usable network, it asks the owner to schedule another check and then writes one
 * cached batch to disk.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;
import com.tencent.odk.event.storage.SqliteEventStore;

class BatchCheckBufferTask implements Runnable {
    final StatEngine owner;

    BatchCheckBufferTask(StatEngine owner) {
        this.owner = owner;
    }

    /**
     * event check cycle run method
     */

    @Override
    public void run() {
        try {
            // Read once, so every branch below tests the same strategy value.
            OdkStatReportStrategy reportStrategy = StatConfig.getReportStrategy(StatEngine.appContext);
            if (NetworkMonitor.getInstance(StatEngine.appContext).isNetworkAvailable()) {
                if (reportStrategy == OdkStatReportStrategy.INSTANT)
                    owner.sendAllCachedEvents();
                else if (reportStrategy == OdkStatReportStrategy.BATCH)
                    owner.checkBatchThreshold();
                // compareAndSet clears the flag only if it was set, so the log line appears once
                // per cancelled cycle.
                if (owner.sendScheduled.compareAndSet(true, false)) {
                    OdkLog.debug("cancel check buffer  periodic");
                }
                return;
            } else if (NetworkMonitor.getInstance(StatEngine.appContext).isWifi() && reportStrategy == OdkStatReportStrategy.ONLY_WIFI) {
                if (owner.sendScheduled.compareAndSet(true, false)) {
                    OdkLog.debug("cancel check buffer  periodic");
                }
                owner.sendAllCachedEvents();
                return;
            } else {
                // Offline path: arm another check, then fall through to persist the cache instead
                // of returning.
                owner.scheduleSendTask();

            }
            // Empty cache: the store is not opened at all.
            if (owner.eventCache.getTotalCount() == 0) return;

            SqliteEventStore eventStore = SqliteEventStore.getInstance(StatEngine.appContext);
            // Only the oldest batch, holding at most the cache's max batch size, is written per
            // run; later runs write the rest.
            eventStore.storeEvents(owner.eventCache.pollBatch(), false);
        } catch (Throwable t) {
            // Throwable is caught so that nothing, not even an Error, escapes run to the executing
            // thread.
            OdkLog.errorWithThrowable("bathCheckBufferCycle", t);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(t, 8001,
                    "bathCheckBufferCycle " + t.toString());
        }
    }
}
