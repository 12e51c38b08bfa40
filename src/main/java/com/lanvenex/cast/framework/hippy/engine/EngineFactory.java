/*
 * Builds a HippyEngineManager through an EngineHost, choosing a debug manager with a JS entry name
 * or a normal one from EngineRegistry's debug flag. It then attaches an optional event listener
 * and starts engine initialization in the background.
 */
package com.lanvenex.cast.framework.hippy.engine;

import android.app.Application;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.HippyEngineEventListener;
import com.tencent.mtt.hippy.HippyEngineHost;
import com.tencent.mtt.hippy.HippyEngineManager;

/**
 * HippyEngine的创建工厂类
 *
 */
public class EngineFactory {

    /**
     * 创建引擎引用
     *
     * @param application   应用资源
     * @param eventListener 引擎事件回调，可以为空
     * @return 引擎管理类
     */
    public static HippyEngineManager createEngine(Application application, HippyEngineEventListener eventListener) {
        HippyEngineManager engineEmgine;
        // EngineHost reads EngineRegistry's config inside its overrides, so EngineRegistry.init
        // should run before the engine asks for loaders and settings.
        HippyEngineHost engineHost = new EngineHost(application);
        // 调试模式
        if (EngineRegistry.isDebugMode()) {
            String debugEntry = null;
            if (EngineRegistry.getConfig() != null) {
                debugEntry = EngineRegistry.getConfig().getDebugEntry();
            }
            // Covers both a null registry config and an empty debug entry; in either case the
            // debug engine loads "index".
            if (TextUtils.isEmpty(debugEntry)) {
                debugEntry = "index";
            }
            PLog.info("Hippy_HippyEngineFactory", "create debug hippy engine manager with debug js:" + debugEntry);
            engineEmgine = engineHost.createDebugHippyEngineManager(debugEntry);
        } else {
            PLog.info("Hippy_HippyEngineFactory", "create hippy engine manager");
            engineEmgine = engineHost.createHippyEngineManager();
        }
        // The listener is attached before initEngineInBackground is called, so it is in place
        // before initialization starts.
        if (eventListener != null) {
            engineEmgine.addEngineEventListener(eventListener);
        }
        // 在后台初始化引擎
        engineEmgine.initEngineInBackground();
        // Returns at once; the engine may still be initializing in the background.
        return engineEmgine;
    }
}
