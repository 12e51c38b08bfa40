/*
 * Handles the answer to a statistics report post: any status other than HTTP 200 only logs a
 * warning, and nothing is retried or restored.
 */
package com.tencent.odk.eventstat;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;

import java.net.HttpURLConnection;

class ReportCallback implements ResultCallback {
    final EventStatManager manager;

    ReportCallback(EventStatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int status, String response, Throwable error) {
        if (status != HttpURLConnection.HTTP_OK) {
            OdkLog.warn("report event stat failed");
        }
    }
}
