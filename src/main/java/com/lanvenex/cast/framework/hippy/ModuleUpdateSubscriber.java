/*
 * Receives the result of a module update request for one BaseHippyActivity and, once the data
 * source has finished, reloads that activity's bundle on the UI thread, after success or failure
 * alike. If the bundle is already in place, the reload only hides the loading view and returns,
 * because bundleLoaded is set.
 */
package com.lanvenex.cast.framework.hippy;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.pipeline.datasource.BaseDataSourceSubscriber;
import com.lanvenex.cast.base.utils.pipeline.datasource.DataSource;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;

class ModuleUpdateSubscriber extends BaseDataSourceSubscriber<ModuleUpdateInfo> {

    /**
     * Held by a strong reference, so the activity stays reachable for as long as the data source
     * keeps this subscriber.
     */
    final BaseHippyActivity activity;

    ModuleUpdateSubscriber(BaseHippyActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    protected void handleFailure(DataSource<ModuleUpdateInfo> dataSource) {
        // Only a finished source causes a reload; the base class unsubscribes once it has finished.
        if (dataSource.isFinished()) {
            PLog.info("Hippy_BaseHippyActivity", "update module failed:" + dataSource.getFailure());
            activity.runOnUiThread(() -> {
                BaseHippyActivity.reloadBundle(activity);
            });
        }
        // Unsubscribes on every failure, finished or not, so this subscriber stops following this
        // source.
        dataSource.unsubscribe(this);
    }

    @Override
    protected void handleNewResult(DataSource<ModuleUpdateInfo> dataSource) {
        // Intermediate results are ignored; only a finished source triggers the reload.
        if (dataSource.isFinished()) {
            PLog.info("Hippy_BaseHippyActivity", "update module success");
            activity.runOnUiThread(() -> {
                BaseHippyActivity.reloadBundle(activity);
            });
        }
    }

}
