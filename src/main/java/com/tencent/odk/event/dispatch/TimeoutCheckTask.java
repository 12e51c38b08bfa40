package com.tencent.odk.event.dispatch;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.event.storage.SqliteEventStore;

// send timeout
class TimeoutCheckTask implements Runnable {
    /**
     * The queue whose pending batches this task watches; the task reschedules itself as long as
     * that queue is non-empty.
     */
    final SendQueue manager;

    TimeoutCheckTask(SendQueue sendQueue) {
        this.manager = sendQueue;
    }

    @Override
    public void run() {
        // With nothing pending, the task clears the queue's scheduled flag and returns without
        // rescheduling, which ends the periodic check until the next enqueue starts it again.
        if (this.manager.pendingTasks.size() == 0) {
            OdkLog.debug("no sending events cancel timeout check ");
            this.manager.scheduled.compareAndSet(true, false);
            return;
        }
        // Reschedule before scanning, so the check keeps running even if storing a batch below
        // throws.
        ThreadPools.checkPool.schedule(this, 2000L, TimeUnit.MILLISECONDS);
        Iterator<CacheBatch> iterator = this.manager.pendingTasks.values().iterator();
        long nanoTime = System.nanoTime();
        while (iterator.hasNext()) {
            CacheBatch batch = iterator.next();
            // The compareAndSet from 1 to 2 lets only one caller claim a batch, so an expired
            // batch is written to storage at most once by this path.
            if (nanoTime - batch.createTime > TimeUnit.MILLISECONDS.toNanos(2000L) && batch.state.compareAndSet(1, 2)) {
                SqliteEventStore.getInstance(StatEngine.getAppContext()).storeEvents(batch.events, true);
                OdkLog.debug("send " + batch.events.size() + " event timeout");
            }
        }
    }
}
