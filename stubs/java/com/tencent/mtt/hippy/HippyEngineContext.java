/*
 * A class built by the engine manager here, whereas in Hippy the engine context is an interface
 * implemented inside the engine manager.
 */
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.modules.nativemodules.deviceevent.DeviceEventModule;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Hippy's engine context, not the real library: holds the global configs, the
 * native modules of the packages and the view controllers by component name.
 */
public class HippyEngineContext {
    private final HippyGlobalConfigs globalConfigs;
    private final HippyModuleManager moduleManager = new HippyModuleManager();
    private final Map<String, Class<? extends HippyViewController>> controllers = new HashMap<>();

    HippyEngineContext(HippyGlobalConfigs globalConfigs) {
        this.globalConfigs = globalConfigs;
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> core = new HashMap<>();
        core.put(DeviceEventModule.class, () -> new DeviceEventModule(this));
        moduleManager.addNativeModules(core);
    }

    void addPackage(HippyPackage hippyPackage) {
        // The package's JavaScript modules are never asked for, unlike in Hippy, which registers
        // them; no script runs to call them here.
        moduleManager.addNativeModules(hippyPackage.getNativeModules(this));
        List<Class<? extends HippyViewController>> list = hippyPackage.getControllers();
        if (list != null) {
            for (Class<? extends HippyViewController> controller : list) {
                HippyController annotation = controller.getAnnotation(HippyController.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(controller + " has no @HippyController");
                }
                controllers.put(annotation.name(), controller);
            }
        }
    }

    public HippyGlobalConfigs getGlobalConfigs() {
        return globalConfigs;
    }

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }

    public Class<? extends HippyViewController> getControllerClass(String componentName) {
        return controllers.get(componentName);
    }
}
