/*
 * Handles the reply to the record-count report. An empty body or a status other than 200 is only
 * logged. Otherwise StatEngine is told through onRecordNumSent.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;

public class CacheCountCallback implements ResultCallback {
    private Context context;

    public CacheCountCallback(Context ct, String content) {
        this.context = ct;
    }

    @Override
    public void onResult(int ret, String result, Throwable exception) {
        // The body is checked before the status, so an empty body is logged as such even when the
        // status is 200.
        if (TextUtils.isEmpty(result)) {
            OdkLog.error("上报缓存记录数失败，错误码：" + ret + ",错误信息为空");
            return;
        }

        if (ret != 200) {
            OdkLog.error("上报缓存记录数失败，错误码：" + ret + ",错误信息：" + result);
            return;
        }

        StatEngine.getInstance(this.context).onRecordNumSent();
    }
}
