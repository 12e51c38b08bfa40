/*
 * Hippy package that adds this module's native module and view controller to an engine. The native
 * module is registered only when EngineRegistry holds a config with native modules, and that
 * CastApi becomes the delegate of a HippyNativeModuleApiProxy. The slider controller is always
 * registered, and no JavaScript modules are added.
 */
package com.lanvenex.cast.framework.hippy.module.natives;

import com.lanvenex.cast.framework.hippy.engine.EngineConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.view.HippySliderController;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyPackage;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HippyPackage which exports some extra modules.
 */
public class CastPackage implements HippyPackage {

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
            HippyEngineContext context) {
        // Capacity 1 because at most one entry, the proxy, is ever put in this map.
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> map = new HashMap<>(1);
        final EngineConfig config = EngineRegistry.getConfig();
        // With no config or no CastApi, an empty map is returned and the script side gets no
        // KTCastModule from this package.
        if (config != null && config.getNativeModules() != null) {
            // The provider builds a new proxy each time the engine asks, and each one wraps the
            // same CastApi from the config.
            Provider<HippyNativeModuleApiProxy> provider = ()->new HippyNativeModuleApiProxy(context, config.getNativeModules());
            map.put(HippyNativeModuleApiProxy.class, provider);
        }
        return map;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> list = new ArrayList<>();
        list.add(HippySliderController.class);
        return list;
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        // Returns null, not an empty list, because this package declares no JavaScript modules.
        return null;
    }
}
