/*
 * Handles the response of the full cloud pull started by syncRecordToLocalTime and merges the
 * cloud list into local records via mergeRecordToLocal. The optional SyncCallback runs exactly
 * once on every path: error code, success, expired login or network failure.
 */
package com.lanvenex.cast.business.record;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;

class SyncRecordToLocalCallback implements ResponseCallback<VideoListResult> {
    final HistoryManager manager;
    final HistoryManager.SyncCallback callback;

    SyncRecordToLocalCallback(HistoryManager manager, HistoryManager.SyncCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(VideoListResult result) {
        if (result.ret != 0) {
            AccountManager.getInstance().checkLoginExpired(result.ret);
        }
        // errcode is checked separately from ret; a failure here skips the merge but still
        // finishes the callback.
        if (result.errcode != 0) {
            PLog.info(HistoryManager.TAG, "syncRecordToLocal errMsg=" + result);
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        PLog.info(HistoryManager.TAG, "syncRecordToLocal success msg=" + result);
        //判断是否已经登录过期
        if (AccountManager.getInstance().isFullyLoggedIn()) {
            //合并更新本地落地
            manager.mergeRecordToLocal(result.videoList, manager.loadLocalRecords());
        } else { //账号登录过期
            PLog.info(HistoryManager.TAG, "syncRecordToLocal onSuccess but login expired");
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        PLog.error(HistoryManager.TAG, "syncRecordToLocal onFailure: " + throwable);
        if (callback != null) {
            callback.onFinished();
        }
    }
}
