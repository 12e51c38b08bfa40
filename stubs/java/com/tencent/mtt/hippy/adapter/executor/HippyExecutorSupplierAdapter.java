package com.tencent.mtt.hippy.adapter.executor;

import java.util.concurrent.Executor;

/**
 * Stand-in for Hippy's executor adapter, not the real library: the engine starts on the
 * background executor.
 */
public interface HippyExecutorSupplierAdapter {
    Executor getBackgroundTaskExecutor();

    Executor getDBExecutor();

    void destroyIfNeed();
}
