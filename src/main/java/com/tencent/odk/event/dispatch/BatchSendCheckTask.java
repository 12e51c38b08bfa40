/*
 * Periodic task that, while the network is up, either re-arms the batch cycle and dispatches one
 * cached batch or flushes the whole cache, depending on the report strategy. When offline, it
 * clears the owner's batchCycleScheduled flag and lets the owner check its send threshold instead.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.exception.ExceptionReportManager;

class BatchSendCheckTask implements Runnable {
    final StatEngine owner;

    BatchSendCheckTask(StatEngine owner) {
        this.owner = owner;
    }

    /**
     * check task
     */
    @Override
    public void run() {
        try {

            if (NetworkMonitor.getInstance(StatEngine.appContext).isNetworkAvailable()) {
                // The strategy here comes from ReportLimits, not from StatConfig as in the sibling
                // tasks.
                OdkStatReportStrategy reportStrategy = ReportLimits.getReportStrategy(StatEngine.appContext);
                if (reportStrategy == OdkStatReportStrategy.BATCH) {
                    // Called before the dispatch, so the next cycle is still arranged if
                    // dispatchBatch throws.
                    owner.scheduleBatchSend();
                    // pollBatch returns null when the cache is empty, and that value is passed on
                    // unchanged.
                    StatEngine.dispatchBatch(owner, owner.eventCache.pollBatch());
                } else if (reportStrategy == OdkStatReportStrategy.INSTANT ||
                        (reportStrategy == OdkStatReportStrategy.ONLY_WIFI && NetworkMonitor.getInstance(StatEngine.appContext).isWifi())) {
                    // ONLY_WIFI flushes only when the monitor reports wifi; on mobile data nothing
                    // is sent in this run.
                    owner.sendAllCachedEvents();
                }
            } else {
                // Offline: stop the periodic batch cycle. The flag is cleared only if it was set.
                if (owner.batchCycleScheduled.compareAndSet(true, false)) {
                    OdkLog.debug("cancle batch send periodic");
                }
                owner.checkSendThreshold();
            }
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("batchSendCheckPeriodic", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "batchSendCheckPeriodic " + e.toString());
        }
    }
}
