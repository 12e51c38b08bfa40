package com.tencent.mtt.hippy.adapter.monitor;

import com.tencent.mtt.hippy.HippyRootView;

/**
 * Stand-in for Hippy's engine monitor, not the real library: told how long the engine start and
 * each page load took.
 */
public interface HippyEngineMonitorAdapter {
    /**
     * code 0 is success; error is null then.
     */
    void reportEngineLoadResult(int code, long loadTimeMs, Throwable error);

    void reportModuleLoadComplete(HippyRootView rootView, long loadTimeMs);
}
