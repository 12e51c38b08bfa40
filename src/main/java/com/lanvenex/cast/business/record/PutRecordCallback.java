/*
 * Completes a single-record upload from uploadRecord. A ret of -24 first triggers
 * getTvskeyFromNetwork, and then any non-zero ret goes to the login-expiry check. A network error
 * is only logged; the record is not retried and stays in local storage.
 */
package com.lanvenex.cast.business.record;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.business.ticket.TvTicketTool;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.base.network.ResponseCallback;

class PutRecordCallback implements ResponseCallback<VideoListResult> {
    final HistoryManager manager;

    PutRecordCallback(HistoryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(VideoListResult result) {
        PLog.info("HistoryManager", "HistoryManager putRecord success");
        if (result.ret == -24) {
            TvTicketTool.getTvskeyFromNetwork(AppContext.getContext());
        }
        // Also runs for -24, after the fetch above.
        if (result.ret != 0) {
            AccountManager.getInstance().checkLoginExpired(result.ret);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        PLog.error("HistoryManager", "HistoryManager putRecord onFailure:" + throwable);
    }
}
