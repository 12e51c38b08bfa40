/*
 * Implements the CustomConfig callbacks as empty methods, so JS exceptions, native exceptions and
 * messages sent here are discarded without logging.
 */
package com.lanvenex.cast.hippy;

import com.lanvenex.cast.framework.hippy.CustomConfig;
import com.tencent.mtt.hippy.common.HippyJsException;

public class NoopHippyExceptionListener implements CustomConfig {

    @Override
    public void onJsException(HippyJsException jsException) {
    }

    @Override
    public void onException(Exception jsException) {

    }

    @Override
    public void onMessage(String msg) {

    }
}
