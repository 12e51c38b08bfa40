/*
 * Supplies Hippy with the shared ThreadUtils pools: background tasks go to scheduledPool and
 * database work goes to ioPool.
 */
package com.lanvenex.cast.hippy.adapters;

import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.tencent.mtt.hippy.adapter.executor.HippyExecutorSupplierAdapter;

import java.util.concurrent.Executor;

public class HippyExecutorSupplier implements HippyExecutorSupplierAdapter {
    @Override
    public Executor getBackgroundTaskExecutor() {
        return ThreadUtils.scheduledPool;
    }

    @Override
    public Executor getDBExecutor() {
        return ThreadUtils.ioPool;
    }

    /**
     * The pools are static fields of ThreadUtils shared with other code, so nothing is shut down
     * here.
     */
    @Override
    public void destroyIfNeed() {

    }
}
