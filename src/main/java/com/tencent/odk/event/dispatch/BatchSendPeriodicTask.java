/*
 * Periodic send that dispatches one cached batch, but only for strategies other than BATCH and
 * APP_LAUNCH and only on a usable network. Each run first calls notifyQueueEmpty, and both early
 * exits call releaseConnection before returning.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

class BatchSendPeriodicTask implements Runnable {
    final StatEngine owner;

    BatchSendPeriodicTask(StatEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.notifyQueueEmpty();
            OdkStatReportStrategy reportStrategy = StatConfig.getReportStrategy(StatEngine.appContext);
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance(StatEngine.appContext);
            // ONLY_WIFI on mobile data counts as unusable, the same as having no network.
            if (!networkMonitor.isNetworkAvailable() || (networkMonitor.isMobile() && reportStrategy == OdkStatReportStrategy.ONLY_WIFI)) {
                owner.checkSendThreshold();
                owner.releaseConnection();
                return;
            }
            // For example, strategy BATCH with 30 cached events still exits here; in that case
            // BatchSendCheckTask dispatches the batches.
            if (owner.eventCache.getTotalCount() == 0 || reportStrategy == OdkStatReportStrategy.BATCH || reportStrategy == OdkStatReportStrategy.APP_LAUNCH) {
                owner.releaseConnection();
                return;
            }
            // Sends only the oldest batch; any remaining batches wait for later runs.
            StatEngine.dispatchBatch(owner, owner.eventCache.pollBatch());
        } catch (Exception e) {
            OdkLog.errorWithThrowable("batchSendCheckPeriodic", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "batchSendCheckPeriodic " + e.toString());
        }
    }
}
