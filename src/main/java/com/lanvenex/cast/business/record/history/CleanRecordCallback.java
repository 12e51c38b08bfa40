/*
 * Handles the reply to a history clean request. It logs the result code and, when ret is non-zero,
 * hands it to AccountManager.checkLoginExpired; failures are only logged, and nothing is passed
 * back to a caller.
 */
package com.lanvenex.cast.business.record.history;

import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;

class CleanRecordCallback implements ResponseCallback<VideoListResult> {
    final HistoryCloudManager manager;

    CleanRecordCallback(HistoryCloudManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(VideoListResult videoListResult) {
        PLog.info("HistoryCloudManager", "cleanRecord onResponse, ret = " + videoListResult.ret);
        if (videoListResult.ret != 0) {
            AccountManager.getInstance().checkLoginExpired(videoListResult.ret);
        }
    }

    @Override
    public void onError(Throwable exception) {
        PLog.error("HistoryCloudManager", "cleanRecord onFailure: " + exception);
    }
}
