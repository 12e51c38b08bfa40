/*
 * Engine monitor adapter that only writes to the log; nothing is stored or forwarded.
 */
package com.lanvenex.cast.framework.hippy.monitor;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorAdapter;

/**
 * Logs how long the engine start and each page load took.
 */
public class MetricsMonitor implements HippyEngineMonitorAdapter {
    private static final String TAG = "Hippy_MetricsMonitor";

    @Override
    public void reportEngineLoadResult(int code, long loadTimeMs, Throwable error) {
        // Code 0 is treated as success and logged at info level. Any other code logs the code, the
        // time and the error; for example, code 3 after 120 ms reads "engine load failed, code:3,
        // time:120ms, error:...".
        if (code == 0) {
            PLog.info(TAG, "engine loaded in " + loadTimeMs + "ms");
        } else {
            PLog.error(TAG, "engine load failed, code:" + code + ", time:" + loadTimeMs + "ms, error:" + error);
        }
    }

    @Override
    public void reportModuleLoadComplete(HippyRootView rootView, long loadTimeMs) {
        // getName is called without a null check, so rootView must not be null.
        PLog.info(TAG, "module " + rootView.getName() + " loaded in " + loadTimeMs + "ms");
    }
}
