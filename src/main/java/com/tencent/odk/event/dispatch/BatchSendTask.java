/*
 * Send callback for one batch of stored events. On completion it records the outcome with
 * EventStatManager, then either hands the events back to the store through recoverSendingEvents or
 * deletes them. Timing starts when the object is constructed.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.eventstat.EventStatManager;
import com.tencent.odk.event.storage.SqliteEventStore;

import java.util.List;

import org.json.JSONObject;

public class BatchSendTask extends BaseSendCallback {

    /**
     * Captured at construction, so the measured span includes any wait before the request begins.
     */
    private long startNanos = System.nanoTime();
    private List events;

    public BatchSendTask(Context context, List events) {
        // events must not be null, because size() is read here.
        super(context, "bath send", events.size());
        this.events = events;
    }

    @Override
    public void onSendFailure(int errorCode) {
        int usedMb = (int) CommonUtils.bytesToMegabytes(System.nanoTime() - startNanos);
        EventStatManager.recordBathUploadFailed(context, events.size(), errorCode, usedMb);
        SqliteEventStore eventStore = SqliteEventStore.getInstance(context);
        // On failure the batch goes back to the store through recoverSendingEvents instead of
        // being dropped.
        eventStore.recoverSendingEvents(events);
    }

    @Override
    public void onSendSuccess(JSONObject response) {
        int usedMb = (int) CommonUtils.bytesToMegabytes(System.nanoTime() - startNanos);
        EventStatManager.recordBathUploadOk(context, events.size(), usedMb);
        SqliteEventStore eventStore = SqliteEventStore.getInstance(context);
        // On success the batch is removed from the store, so it is not sent again.
        eventStore.deleteSentEvents(events);
    }

}
