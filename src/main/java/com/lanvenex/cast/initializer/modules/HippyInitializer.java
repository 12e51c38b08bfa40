/*
 * Builds the Hippy engine configuration and registers it through EngineRegistry.init, together
 * with an app key and app secret read from CommInfoManager. This happens in the main process only.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.business.app.EnvConfig;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.config.remote.ConfigManager;
import com.lanvenex.cast.framework.hippy.DefaultCustomConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.module.ModuleListConfig;
import com.lanvenex.cast.framework.hippy.update.UpdateHelper;
import com.lanvenex.cast.hippy.HippyModuleApiDispatcher;
import com.lanvenex.cast.hippy.NoopHippyExceptionListener;
import com.lanvenex.cast.hippy.adapters.HippyExecutorSupplier;
import com.lanvenex.cast.hippy.adapters.ImageLoaderAdapter;
import com.lanvenex.cast.hippy.adapters.NoopHippyLogAdapter;
import com.lanvenex.cast.hippy.adapters.OkHttpAdapter;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.Collections;
import java.util.List;

public class HippyInitializer extends BaseInitializer {
    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        // Restricting the task to the main process means the upgrade process never initializes the
        // engine.
        return Collections.singletonList(InitConst.InitProcess.PROCESS_MAIN);
    }

    @Override
    public void onInitialize(Application application) {
        // If the remote config holds another type under this key, the cast throws and
        // BaseInitializer.run logs it, so the engine is not registered. A missing entry casts to
        // null and is passed on as is.
        ModuleListConfig moduleListConfig = (ModuleListConfig) ConfigManager.getInstance().get("cast_hippy_module_config");

        EngineConfig.EngineConfigBuilder builder = new EngineConfig.EngineConfigBuilder();
        builder.setLogAdapter(new NoopHippyLogAdapter());
        builder.setImageLoaderAdapter(new ImageLoaderAdapter());
        builder.setExecutorSupplierAdapter(new HippyExecutorSupplier());
        builder.setHttpAdapter(new OkHttpAdapter());
        builder.setCustomConfig(new DefaultCustomConfig());
        // Debug mode and preloading are controlled by two separate EnvConfig switches.
        builder.setDebug(EnvConfig.isHippyDebug());
        builder.setPreload(EnvConfig.isEnvDebug());
        builder.setNativeModules(new HippyModuleApiDispatcher());
        builder.setEventDispatcher(new UpdateHelper());
        builder.setExceptionListener(new NoopHippyExceptionListener());
        builder.setModuleListConfig(moduleListConfig);

        EngineConfig config = builder.build();
        // Both values come from CommInfoManager, so they depend on what its load step has filled
        // in.
        String appKey = CommInfoManager.getInstance().getProperty("HIPPY_APP_KEY");
        String appSecret = CommInfoManager.getInstance().getProperty("HIPPY_APP_SECRET");
        EngineRegistry.init(application, config, appKey, appSecret);
    }

    @Override
    protected String getName() {
        return "HippyInitializer";
    }
}
