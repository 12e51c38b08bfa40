/*
 * Completes the batch upload started by syncRecordToCloud. A non-zero ret is passed to the
 * login-expiry check, and success or failure alike schedules an immediate cloud pull, so local
 * history is refreshed after every upload attempt.
 */
package com.lanvenex.cast.business.record;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;

class PutRecordBatchCallback implements ResponseCallback<VideoListResult> {
    final HistoryManager manager;

    PutRecordBatchCallback(HistoryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(VideoListResult result) {
        PLog.info("HistoryManager", "HistoryManager putRecordBatch success");
        if (result.ret != 0) {
            AccountManager.getInstance().checkLoginExpired(result.ret);
        }
        // Runs even when ret is non-zero.
        HistoryManager.requestScheduleSync(manager, false);
    }

    @Override
    public void onError(Throwable throwable) {
        PLog.error("HistoryManager", "HistoryManager putRecordBatch onFailure: " + throwable);
        HistoryManager.requestScheduleSync(manager, false);
    }
}
