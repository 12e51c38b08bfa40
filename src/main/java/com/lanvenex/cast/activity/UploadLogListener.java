/*
 * Takes log-upload callbacks for TestActivity and only writes them to PLog under the TestActivity
 * tag; neither callback changes activity state.
 */
package com.lanvenex.cast.activity;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.log.upload.UploadCallback;

class UploadLogListener implements UploadCallback {
    final TestActivity activity;

    UploadLogListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        PLog.info("TestActivity", "onUploadSuccess");
    }

    @Override
    public void onError(int level, int errCode, String errMsg) {
        // The level argument is not logged; only the code and message are.
        PLog.info("TestActivity", "onUploadFail, errCode:" + errCode + ", errMsg:" + errMsg);
    }
}
