/*
 * Wraps the caller's callback for batch history deletes. It logs each outcome, passes a non-zero
 * ret to AccountManager.checkLoginExpired, then forwards the response or error when a caller
 * callback was given.
 */
package com.lanvenex.cast.business.record.history;

import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;

class DeleteBatchCallback implements ResponseCallback<VideoListResult> {

    final HistoryCloudManager manager;
    final ResponseCallback callback;

    DeleteBatchCallback(HistoryCloudManager manager, ResponseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(VideoListResult response) {
        PLog.info("HistoryCloudManager", "deleteRecordBatch onResponse, ret = " + response.ret);
        if (response.ret != 0) {
            AccountManager.getInstance().checkLoginExpired(response.ret);
        }
        // A null caller callback is allowed here. Because this wrapper itself is never null, a
        // delete is still sent when the caller passes no callback.
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    public void onError(Throwable error) {
        PLog.error("HistoryCloudManager", "deleteRecordBatch onFailure: " + error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
