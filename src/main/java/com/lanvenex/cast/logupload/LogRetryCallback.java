/*
 * Stores the result of a retried log upload in preferences. Success sets both the pending type and
 * the retry count to 0, so LogUploadManager stops retrying. Failure stores one more than the count
 * this attempt started with.
 */
package com.lanvenex.cast.logupload;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.log.upload.UploadCallback;
import com.lanvenex.cast.base.utils.PreferenceUtils;

final class LogRetryCallback implements UploadCallback {

    /**
     * The retry count read before this attempt. For example, a failure at 2 stores 3, which
     * LogUploadManager's limit then blocks.
     */
    final int retryTimes;

    LogRetryCallback(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    @Override
    public void onStart() {
        PLog.info("LogUploadCache", "onUploadSuccess");
        PreferenceUtils.putInt("log_upload_type", 0);
        PreferenceUtils.putInt("log_upload_retry_times", 0);
    }

    @Override
    public void onError(int level, int errCode, String errMsg) {
        PLog.info("LogUploadCache", "onUploadFail, errCode:" + errCode + ", errMsg:" + errMsg);
        PreferenceUtils.putInt("log_upload_retry_times", retryTimes + 1);
    }
}
