/*
 * Startup steps for the config center, run in the default set of processes. One step sets up the
 * ConfigManager singleton. The other has only the main process fetch fresh config, then has every
 * process rebuild its config objects.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.config.remote.ConfigManager;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.List;

/**
 * 配置中心
 */
public class ConfigInitializers {


    /**
     * 配置中心初始化
     */
    public static class ConfigInitializer extends BaseInitializer {

        @Override
        protected List<InitConst.InitProcess> getProcesses() {
            return InitConst.defaultProcesses;
        }

        @Override
        protected void onInitialize(Application application) {
            ConfigManager.getInstance().init(application);
        }

        @Override
        protected String getName() {
            return "ConfigInitializer";
        }
    }

    /**
     * 配置中心更新
     */
    public static class ConfigUpdateInitializer extends BaseInitializer {

        @Override
        protected List<InitConst.InitProcess> getProcesses() {
            return InitConst.defaultProcesses;
        }

        @Override
        protected void onInitialize(Application application) {
            // Only the main process fetches from the server, so other processes do not each send
            // their own request.
            if (PackageUtils.isMainProcess(application)) {
                ConfigManager.getInstance().refresh(application);
            }
            // Runs in every process, including those that skip the refresh, so each one builds its
            // config objects from whatever config it already holds.
            ConfigManager.getInstance().deserializeAll();
        }

        @Override
        protected String getName() {
            return "ConfigUpdateInitializer";
        }
    }
}
