/*
 * Holds one batch of event records pending in a SendQueue, with an atomic state that starts at 1
 * and a nanoTime creation stamp.
 */
package com.tencent.odk.event.dispatch;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.tencent.odk.event.storage.EventRecord;

class CacheBatch {
    final SendQueue owner;
    AtomicInteger state;
    List<EventRecord> events;
    long createTime;

    CacheBatch(SendQueue sendQueue) {
        this.owner = sendQueue;
        this.state = new AtomicInteger(1);
        this.createTime = System.nanoTime();
    }
}
