/*
 * Loads the shared common-info data into CommInfoManager in both the main and the upgrade process.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.List;

/**
 * 业务公共信息初始化
 */
public class CommInfoInitializer extends BaseInitializer {

    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    @Override
    protected void onInitialize(Application application) {
        // The account, Hippy, network and stat initializers all read properties and parameters
        // from this same CommInfoManager instance.
        CommInfoManager.getInstance().load(application);
    }

    @Override
    protected String getName() {
        return "CommInfoInitializer";
    }
}
