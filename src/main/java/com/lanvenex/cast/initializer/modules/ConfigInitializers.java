package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.biz.config.ConfigManager;
import com.lanvenex.cast.base.utils.ProcessUtil;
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

        /**
         * Runs in every process, so each one has its own initialised ConfigManager.
         */
        @Override
        protected List<InitConst.InitProcess> getInitProcesses() {
            return InitConst.ALL_PROCESSES;
        }

        @Override
        protected void init(Application application) {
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

        /**
         * Runs in all processes, so each one syncs config, while the fetch itself is limited to
         * the main process.
         */
        @Override
        protected List<InitConst.InitProcess> getInitProcesses() {
            return InitConst.ALL_PROCESSES;
        }

        @Override
        protected void init(Application application) {
            // Only the main process fetches fresh config; every process, including the main one,
            // then runs syncConfig.
            if (ProcessUtil.isMainProcess(application)) {
                ConfigManager.getInstance().updateConfig(application);
            }
            ConfigManager.getInstance().syncConfig();
        }

        @Override
        protected String getName() {
            return "ConfigUpdateInitializer";
        }
    }
}
