/*
 * Drives paged history uploads and deletes. It holds the full record list and the page just sent,
 * and asks the manager for the next page after each successful reply. It reports to the wrapped
 * callback only once: on the last page, on the first reply with a non-zero errcode, or on the
 * first error.
 */
package com.lanvenex.cast.business.record.history;

import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.record.cloud.operate.CloudRequestType;
import com.lanvenex.cast.business.record.model.VideoListResult;

import java.util.List;

class PutBatchCallback implements ResponseCallback<VideoListResult> {

    final HistoryCloudManager manager;
    /**
     * This is never null, because processRecordByPage returns before creating this object when the
     * callback is null.
     */
    final ResponseCallback callback;
    final List records;
    final int page;
    final CloudRequestType requestType;

    PutBatchCallback(HistoryCloudManager manager, ResponseCallback callback, List records, int page, CloudRequestType requestType) {
        this.manager = manager;
        this.callback = callback;
        this.records = records;
        this.page = page;
        this.requestType = requestType;
    }

    @Override
    public void onResponse(VideoListResult response) {
        // A non-zero errcode stops the chain, and pages after this one are never sent.
        if (response.errcode != 0) {
            callback.onResponse(response);
            return;
        }
        // pages hold 50 records each; send the next page while records remain
        if (records.size() > (page + 1) * 50) {
            manager.processRecordByPage(page + 1, records, callback, requestType);
        } else {
            callback.onResponse(response);
        }
    }

    @Override
    public void onError(Throwable error) {
        PLog.error("HistoryCloudManager", "HistoryCloudManager putRecordBatch onFailure: " + error);
        callback.onError(error);
    }
}
