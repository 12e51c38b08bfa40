/*
 * Loads a locally stored device id and biz id from CommonParams into the owner, and copies the biz
 * id only when the device id is non-empty. In every case the finally block clears the owner's
 * deviceIdRequested flag, so another request can be made.
 */
package com.tencent.odk.event.dispatch;

import android.text.TextUtils;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.exception.ExceptionReportManager;

class LocalOmgidTask implements Runnable {
    final StatEngine owner;

    LocalOmgidTask(StatEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            String deviceId = CommonParams.getOmgId(StatEngine.appContext);
            String bizId = CommonParams.getOmgBizId(StatEngine.appContext);
            if (!TextUtils.isEmpty(deviceId)) {
                owner.deviceId = deviceId;
                // An empty biz id leaves the owner's cachedDeviceId unchanged.
                if (!TextUtils.isEmpty(bizId))
                    owner.cachedDeviceId = bizId;
                // This return still runs the finally block below.
                return;
            }
        } catch (Throwable e) {
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "get local omgid " + e.toString());
            OdkLog.errorWithThrowable("get omgid", e);
        } finally {
            // compareAndSet changes the flag only if it is still true; otherwise nothing happens.
            owner.deviceIdRequested.compareAndSet(true, false);
        }
    }
}
