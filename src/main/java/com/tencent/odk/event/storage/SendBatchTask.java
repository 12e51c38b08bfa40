/*
 * A Runnable that does one batch upload away from the calling thread. It wraps the event list in a
 * BatchSendTask and posts data to key through HttpSender, with that task as the callback.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.event.dispatch.BatchSendTask;
import com.tencent.odk.event.dispatch.StatEngine;

import java.util.List;

class SendBatchTask implements Runnable {
    final EventBatchSendJob owner;
    final List events;
    /**
     * key holds the report URL built by EventBatchSendJob, and data holds the encrypted JSON
     * array.
     */
    final String key;
    final byte[] data;

    SendBatchTask(EventBatchSendJob job, List l, String k, byte[] d) {
        this.owner = job;
        this.events = l;
        this.key = k;
        this.data = d;
    }

    @Override
    public void run() {
        //可以将list准确传回
        BatchSendTask task = new BatchSendTask(StatEngine.getAppContext(), events);
        HttpSender.sendPostWithCallback(key, data, task);
    }
}
