/*
 * Holds the batches being uploaded, keyed by an increasing sequence number. enqueue stores the
 * events in a CacheBatch and returns that key. SendResultHandler.log later uses the key to take
 * the batch out and settle it. A TimeoutCheckTask is scheduled two seconds later on
 * ThreadPools.checkPool.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.ThreadPools;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SendQueue {
    private AtomicInteger sequence = new AtomicInteger(0);
    AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * Maps each sequence key to its CacheBatch; it is sized from StatConfig's maximum batch report
     * count.
     */
    ConcurrentHashMap pendingTasks = new ConcurrentHashMap(StatConfig.getMaxBatchReportCount());

    private LogCallback callback = new SendResultHandler(this);

    SendQueue() {
    }

    public static SendQueue getInstance() {
        return SharedManagerHolder.sharedManager;
    }

    /**
     * A recovery batch starts in state 2, which SendResultHandler treats as events already in the
     * store. Other batches keep the state CacheBatch gives them.
     */
    protected int enqueue(List events, boolean recovery) {
        int retval = sequence.getAndIncrement();
        CacheBatch batch = new CacheBatch(this);
        batch.events = events;
        if (recovery) {
            batch.state.set(2);
        }

        pendingTasks.put(retval, batch);

        // Schedules at most one timeout check until the check finds nothing pending and resets
        // the flag.
        if (scheduled.compareAndSet(false, true)) {
            ThreadPools.checkPool.schedule(new TimeoutCheckTask(this), 2000L, TimeUnit.MILLISECONDS);
        }

        return retval;
    }

    public LogCallback getCallback() {
        return callback;
    }
}
