/*
 * Holds static engine state: the config, the app name and version, the debug and preload flags,
 * and callbacks waiting for init. init() stores the config, derives the flags from it, sets up
 * ModuleBundleManager, then runs and clears the waiting callbacks. Before init, addInitCallback
 * queues a callback; after init it only returns true.
 */
package com.lanvenex.cast.framework.hippy.engine;

import android.content.Context;

import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎初始化注册表
 *
 */
public class EngineRegistry {

    private static boolean debugMode;
    private static boolean preload;
    private static EngineConfig config;
    private static String appName;
    private static String appVersion;
    /**
     * Callbacks queued by addInitCallback while config is null; init() runs them once and then
     * empties the list.
     */
    private static List<InitCallback> initCallbacks;

    static {
        initCallbacks = new ArrayList<>();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setPreload(boolean preload) {
        EngineRegistry.preload = preload;
    }

    public static EngineConfig getConfig() {
        return config;
    }

    public static boolean isPreload() {
        return preload;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The config must be non-null because isDebug() is called on it. The flags copied here
     * overwrite earlier setDebugMode or setPreload calls, and a later init call finds the callback
     * list already empty.
     */
    public static void init(Context context, EngineConfig config, String name, String version) {
        EngineRegistry.config = config;
        appName = name;
        appVersion = version;
        debugMode = config.isDebug();
        preload = config.isPreload();
        // 初始化分包调用的相关策略
        ModuleBundleManager.getInstance().initialize(context, config.getModuleListConfig());
        // 通知等待初始化完成的回调
        if (!initCallbacks.isEmpty()) {
            for (InitCallback callback : initCallbacks) {
                callback.onInitFinished();
            }
            initCallbacks.clear();
        }
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getSdkVersion() {
        return "1.0";
    }

    /**
     * 添加初始化完成的回调，初始化完成则返回true，反之false并加入到等待队列中
     *
     * @param callback 回调
     */
    public static boolean addInitCallback(InitCallback callback) {
        // When init has already run, the callback is not invoked here; a true result tells the
        // caller to continue on its own.
        if (config == null) {
            initCallbacks.add(callback);
            return false;
        } else {
            return true;
        }
    }

}
