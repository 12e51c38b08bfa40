/*
 * Fallback implementation with no effect beyond writing to the log under the Hippy_CustomConfig
 * tag.
 */
package com.lanvenex.cast.framework.hippy;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.common.HippyJsException;

/**
 * Writes every engine failure and message to the log.
 */
public class DefaultCustomConfig implements CustomConfig {
    private static final String TAG = "Hippy_CustomConfig";

    @Override
    public void onEngineInitFailed(String message) {
        // Overrides the interface's empty default, so init failures are logged as errors too.
        PLog.error(TAG, "engine init failed: " + message);
    }

    @Override
    public void onJsException(HippyJsException jsException) {
        PLog.error(TAG, "js exception: " + jsException);
    }

    @Override
    public void onException(Exception exception) {
        PLog.error(TAG, "exception: " + exception);
    }

    @Override
    public void onMessage(String msg) {
        // Messages are logged at info level, while every failure above uses error level.
        PLog.info(TAG, "message: " + msg);
    }
}
