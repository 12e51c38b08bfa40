/*
 * Acts as the ResultCallback for IO statistics uploads, and only logs a success.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;

class IoStatSendCallback implements ResultCallback {
    final SqliteEventStore store;

    IoStatSendCallback(SqliteEventStore store) {
        this.store = store;
    }

    /* 请求返回。
     * @param status 返回码。200：成功。
     */
    @Override
    public void onResult(int status, String rsp, Throwable throwable) {

        // Non-200 statuses, the response body and any throwable cause no action.
        if (status == 200) {
            OdkLog.debug("send one stored io stat");
        }
    }
}
