/*
 * Upload callback for ApiOpenHandler's feedback log upload. Both outcomes are only logged under
 * the ApiOpenHandler tag, and the stored handler is never read.
 */
package com.lanvenex.cast.hippy.handler;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.log.upload.UploadCallback;

class ApiUploadCallback implements UploadCallback {

    final ApiOpenHandler handler;

    ApiUploadCallback(ApiOpenHandler handler) {
        this.handler = handler;
    }

    /**
     * The uploaders in this code call onStart on success, which is why it logs onUploadSuccess.
     */
    @Override
    public void onStart() {
        PLog.info("ApiOpenHandler", "onUploadSuccess");
    }

    @Override
    public void onError(int level, int errCode, String errMsg) {
        PLog.debug("ApiOpenHandler", "onUploadFail, level =" + level + errCode + ", errMsg =" + errMsg);
    }
}
