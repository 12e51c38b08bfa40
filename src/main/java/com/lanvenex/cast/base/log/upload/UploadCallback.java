/*
 * Receives upload results; DailyLogUploader reports each failure through onError with a status,
 * code and message.
 */
package com.lanvenex.cast.base.log.upload;

public interface UploadCallback {
    void onStart();
    void onError(int status, int errorCode, String errLabel);
}
