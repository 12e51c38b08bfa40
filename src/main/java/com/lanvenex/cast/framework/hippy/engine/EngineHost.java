/*
 * Supplies the Hippy engine with its core bundle loader, global settings and native module
 * packages, reading each from EngineRegistry's current config when the engine asks for them. A
 * null config falls back to the bundled asset "base.android.jsbundle", Hippy's default adapters
 * and only CastPackage. The application, MetricsMonitor and ExceptionHandler are set whether or
 * not a config exists.
 */
package com.lanvenex.cast.framework.hippy.engine;

import android.app.Application;

import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.framework.hippy.HippyStorage;
import com.lanvenex.cast.framework.hippy.monitor.ExceptionHandler;
import com.lanvenex.cast.framework.hippy.monitor.MetricsMonitor;
import com.lanvenex.cast.framework.hippy.module.natives.CastPackage;
import com.tencent.mtt.hippy.HippyEngineHost;
import com.tencent.mtt.hippy.HippyGlobalConfigs;
import com.tencent.mtt.hippy.HippyPackage;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyFileBundleLoader;

import java.util.ArrayList;
import java.util.List;

public class EngineHost extends HippyEngineHost {
    private Application mApplication;

    EngineHost(Application application) {
        super(application);
        mApplication = application;
    }

    /**
     * 构建指定path的loader
     *
     * @return 构建loader对象
     */
    @Override
    protected HippyBundleLoader getCoreBundleLoader() {
        // Both loader branches pass true and "common"; only the source differs, a file path or the
        // packaged asset.
        HippyBundleLoader bundleLoader;
        EngineConfig config = EngineRegistry.getConfig();
        if (config != null) {
            String path = config.getBundlePath();
            // If the config's bundle path is null or not an existing file, the asset loader in the
            // else branch is used, the same as when no config exists.
            if (AppFileUtils.isFile(path)) {
                bundleLoader = new HippyFileBundleLoader(path, true, "common");
            } else {
                bundleLoader = new HippyAssetBundleLoader(mApplication, "base.android.jsbundle", true, "common");
            }
        } else {
            bundleLoader = new HippyAssetBundleLoader(mApplication, "base.android.jsbundle", true, "common");
        }
        // 核心文件加载器
        return bundleLoader;
    }

    /**
     * 自定义配置项目
     *
     * @return 配置项
     */
    @Override
    public HippyGlobalConfigs getHippyGlobalConfigs() {
        // Only non-null adapters from the config are applied, so any slot left null keeps the
        // builder's default.
        HippyGlobalConfigs.Builder configBuilder = new HippyGlobalConfigs.Builder();
        // 引擎配置中注册了各种Adapter，之间通过配置信息进行关联
        EngineConfig config = EngineRegistry.getConfig();
        if (config != null) {
            if (config.getLogAdapter() != null) {
                configBuilder.setLogAdapter(config.getLogAdapter());
            }
            if (config.getImageLoaderAdapter() != null) {
                configBuilder.setImageLoaderAdapter(config.getImageLoaderAdapter());
            }
            if (config.getExecutorSupplierAdapter() != null) {
                configBuilder.setExecutorSupplierAdapter(config.getExecutorSupplierAdapter());
            }
            if (config.getSoLoaderAdapter() != null) {
                configBuilder.setSoLoaderAdapter(config.getSoLoaderAdapter());
            }
            if (config.getHttpAdapter() != null) {
                configBuilder.setHttpAdapter(config.getHttpAdapter());
            }
            // 设置本地存储
            HippyStorage storage = config.getStorageAdapter();
            if (storage != null) {
                // One HippyStorage object is registered both as the storage adapter and as the
                // shared-preferences adapter.
                configBuilder.setStorageAdapter(storage).setSharedPreferencesAdapter(storage);
            }
        }

        // 默认的监控Adapter
        configBuilder.setApplication(mApplication)
                .setEngineMonitorAdapter(new MetricsMonitor())
                //设置全局的未捕获异常监听，js侧
                .setExceptionHandler(new ExceptionHandler());
        return configBuilder.build();

    }

    /**
     * 注册各种Native Module
     *
     * @return package列表
     */
    @Override
    protected List<HippyPackage> getPackages() {
        // CastPackage is always first, and any config packages follow in their list order.
        List<HippyPackage> packages = new ArrayList<>();
        packages.add(new CastPackage());
        EngineConfig config = EngineRegistry.getConfig();
        if (config != null && config.getPackages() != null) {
            packages.addAll(config.getPackages());
        }
        return packages;
    }
}
