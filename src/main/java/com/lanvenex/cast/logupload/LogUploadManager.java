/*
 * Keeps one pending log upload in preferences and retries it on a worker thread. resetUploadState
 * marks type 101 as pending with no retries. uploadIfNeeded uploads while the type is non-zero and
 * fewer than 3 attempts have failed, and LogRetryCallback updates both keys after each attempt.
 */
package com.lanvenex.cast.logupload;

import android.content.Context;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

// 处理日志上传的结果以及重试逻辑
public class LogUploadManager {

    public static void resetUploadState() {
        PreferenceUtils.putInt("log_upload_type", 101);
        PreferenceUtils.putInt("log_upload_retry_times", 0); // reset retry times
    }

    /**
     * Preferences are read inside the delayed task, so writes made during the delay still count.
     * Example: type 101 with retryTimes 2 uploads once more. If that fails, 3 is stored, and later
     * calls only log an error until resetUploadState runs.
     */
    public static void uploadIfNeeded(Context context, int delayMillis) {
        ThreadUtils.runOnWorkerThreadDelayed(() -> {
            int type = PreferenceUtils.getInt("log_upload_type", 0);
            int retryTimes = PreferenceUtils.getInt("log_upload_retry_times", 0);
            if (type != 0) {
                if (retryTimes < 3) {
                    PLog.info("LogUploadCache", "checkNeedUploadLog, need to upload for type: " + type);
                    LogUploadRequestBuilder.createLogRequest(
                            context, type, false, 15, 0, 0, null)
                            .upload(new LogRetryCallback(retryTimes));
                } else {
                    PLog.error("LogUploadCache", "try to upload log, but retry too much times");
                }
            }
        }, delayMillis);
    }
}
