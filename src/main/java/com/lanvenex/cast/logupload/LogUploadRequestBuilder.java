/*
 * Builds a DailyLogUploader from a LogConfig. The config combines the caller's type, time window
 * and clear flag with network, app, device, guid and account values, all read once at build time.
 * The three-argument overload fills in duration 15, both offsets 0 and no extra params. Both
 * callers here then call upload with a callback right away.
 */
package com.lanvenex.cast.logupload;

import android.content.Context;

import com.lanvenex.cast.base.log.upload.DailyLogUploader;
import com.lanvenex.cast.base.log.upload.LogConfig;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.DeviceInfoUtils;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;

import java.util.Map;

public class LogUploadRequestBuilder {

    public static DailyLogUploader createLogRequest(
            Context context, int type, boolean needClearAfterUpload) {
        return createLogRequest(
                context, type, needClearAfterUpload, 15, 0, 0, null);
    }

    /**
     * needClearAfterUpload is stored in useManualCgi, and flags is always 0. For example,
     * ApiOpenHandler's uploadLog gives type 102, useManualCgi true and duration 15, while
     * LogUploadManager's retry passes false.
     */
    public static DailyLogUploader createLogRequest(
            Context context, int type, boolean needClearAfterUpload,
            int duration, int endOffset, int startOffset, Map<String, String> extraParams) {
        LogConfig config = new LogConfig();
        config.type = type;
        config.endOffset = endOffset;
        config.startOffset = startOffset;
        config.duration = duration;
        config.useManualCgi = needClearAfterUpload;
        // Stores the integer value of the current network type, taken at build time.
        int networkType = NetworkEngine.getInstance().getNetworkType().getTypeValue();
        config.networkType = networkType;
        config.packageName = context.getPackageName();
        config.appVersion = PackageUtils.getAppVersionName(context);
        config.commonParams = CommInfoManager.getInstance().getQueryParams(context, true);
        config.deviceId = DeviceInfoUtils.getAndroidId(context);
        config.flags = 0;
        config.guid = GuidManager.getInstance().getGuid();
        // The app id, open id, access token and user id are copied from AccountManager into the
        // config. extraParams may be null, which is what both callers in this code pass.
        config.appId = AccountManager.getInstance().getAppId();
        config.openId = AccountManager.getInstance().getOpenId();
        config.accessToken = AccountManager.getInstance().getAccessToken();
        config.qq = AccountManager.getInstance().getUserId();
        config.extraParams = extraParams;
        return new DailyLogUploader(config);
    }
}
