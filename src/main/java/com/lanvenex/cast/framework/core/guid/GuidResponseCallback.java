/*
 * Reads GuidUpdater's guidProvider field directly, so both classes must stay in the same package.
 * On success the record is applied in this process and then broadcast so that other processes of
 * the app can pick it up; errors are only logged, and the current state is left untouched.
 */
package com.lanvenex.cast.framework.core.guid;

import android.content.Context;
import android.content.Intent;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

/**
 * Network callback that applies a fetched record and then shares it with other processes of the
 * same app.
 */
class GuidResponseCallback implements ResponseCallback<GuidInfo> {

    /**
     * Package-private fields, set once in the constructor.
     */
    final GuidUpdater fetcher;
    final Context context;

    GuidResponseCallback(GuidUpdater fetcher, Context context) {
        this.fetcher = fetcher;
        this.context = context;
    }

    @Override
    public void onResponse(GuidInfo info) {
        PLog.info("GuidResponseCallback", "onResponse: " + info);
        // Applied locally first so this process's layers and listeners update before the broadcast
        // goes out.
        fetcher.guidProvider.applyGuidInfo(info);

        // The broadcast is delayed five seconds and limited to this package; receivers get the
        // six-field storage string.
        ThreadUtils.executeDelayed(() -> {
            Intent intent = new Intent("com.tencent.guid.multiprocess");
            // Receivers in other apps never get the record.
            intent.setPackage(context.getPackageName());
            // info is captured by the lambda, so the storage string is built when the task runs,
            // five seconds after the response.
            intent.putExtra("guid_multiprocess", info.toStorageString());
            context.sendBroadcast(intent);
        }, 5000L);
    }

    @Override
    public void onError(Throwable t) {
        // The failure is only logged; nothing here retries the request.
        PLog.error("GuidResponseCallback", "onFail: " + t);
    }
}
