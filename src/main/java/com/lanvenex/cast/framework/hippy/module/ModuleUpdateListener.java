package com.lanvenex.cast.framework.hippy.module;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.pipeline.datasource.BaseDataSourceSubscriber;
import com.lanvenex.cast.base.utils.pipeline.datasource.DataSource;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;

/**
 * Only logs the outcome of a module update; the base class unsubscribes once the source has
 * finished.
 */
class ModuleUpdateListener extends BaseDataSourceSubscriber<ModuleUpdateInfo> {
    final ModuleBundleManager manager;

    ModuleUpdateListener(ModuleBundleManager manager) {
        this.manager = manager;
    }

    @Override
    protected void handleFailure(DataSource<ModuleUpdateInfo> dataSource) {
        // Logs only once the source has finished.
        if (dataSource.isFinished()) {
            PLog.info("Hippy_ModuleBundleManager", "update module failed:" + dataSource.getFailure());
        }

        dataSource.unsubscribe(this);
    }

    @Override
    protected void handleNewResult(DataSource<ModuleUpdateInfo> dataSource) {
        if (dataSource.isFinished()) {
            PLog.info("Hippy_ModuleBundleManager", "update module success");
        }
    }
}
