/*
 * In-memory event buffer that groups events into lists of at most maxBatchSize, kept in a deque
 * with the oldest list first. addEvent appends to the newest list or opens a new one, and
 * pollBatch removes the oldest whole list and keeps totalCount in step. None of the methods is
 * synchronized.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class EventCache {

    private ArrayDeque batches = new ArrayDeque(10);
    private int totalCount = 0;
    /**
     * Size of the newest list; it is reset to 0 only when the deque becomes empty.
     */
    private int lastBatchSize = 0;
    /**
     * Read once at construction, so later config changes do not resize batches.
     */
    private int maxBatchSize = StatConfig.getMaxBatchReportCount();

    public List pollBatch() {
        if (batches.size() == 0)
            return null;
        List results = (List) batches.pop();
        // Keeps totalCount equal to the sum of all list sizes.
        totalCount -= results.size();
        if (batches.size() == 0)
            lastBatchSize = 0;
        return results;
    }

    public void addEvent(Object event) {
        if (event == null)
            return;

        List batch;
        // Example with a max of 3: events 1 to 3 fill list A, and event 4 opens list B with
        // lastBatchSize 1. A totalCount of 0 also forces a new list, which covers the deque having
        // been emptied by polls.
        if (lastBatchSize >= maxBatchSize || totalCount == 0) {
            lastBatchSize = 1;
            batch = new ArrayList(maxBatchSize);
            batches.add((Object) batch);
        } else {
            lastBatchSize++;
            batch = (List) batches.getLast();
        }
        totalCount++;
        batch.add(event);
        OdkLog.debug("insert cache : " + event.toString() +
                " , current size :" + totalCount + " , list count : " + batches.size() +
                " , last list size : " + lastBatchSize);
    }

    public int getTotalCount() {
        return totalCount;
    }

}
