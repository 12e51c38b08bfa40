/*
 * Starts the upgrade module by passing the Application to UpgradeManager's singleton init; it
 * declares the shared default process list and a fixed name for the base initializer.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;
import com.lanvenex.cast.upgrade.UpgradeManager;

import java.util.List;

/**
 * 升级模块的初始化
 */
public class UpgradeInitializer extends BaseInitializer {
    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    @Override
    protected void onInitialize(Application app) {
        UpgradeManager.getInstance().init(app);
    }

    @Override
    protected String getName() {
        return "UpgradeInitializer";
    }
}
