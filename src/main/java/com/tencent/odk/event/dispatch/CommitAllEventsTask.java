/*
 * Flushes the whole in-memory cache: it sends the cache when the network is available and
 * otherwise has the owner save it. notifyQueueEmpty is called on the empty path and the offline
 * path, but not after sendAllCachedEvents.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

class CommitAllEventsTask implements Runnable {
    final StatEngine owner;

    CommitAllEventsTask(StatEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Empty cache: there is nothing to commit, but the owner is still notified.
            if (owner.eventCache.getTotalCount() == 0) {
                owner.notifyQueueEmpty();
                return;
            }
            if (NetworkMonitor.getInstance(StatEngine.appContext).isNetworkAvailable()) {
                owner.sendAllCachedEvents();
            } else {
                // The save finishes before notifyQueueEmpty is called.
                owner.saveAllCachedEvents();
                owner.notifyQueueEmpty();
            }
        } catch (Exception e) {
            OdkLog.errorWithThrowable("commitAllEventsInMem", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "commitAllEventsInMem error : " + e);
        }
    }
}
