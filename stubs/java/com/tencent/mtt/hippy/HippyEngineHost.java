package com.tencent.mtt.hippy;

import android.app.Application;

import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;

import java.util.List;

/**
 * Stand-in for the old Hippy 1.x engine host, not the real library: the app's source of packages,
 * core bundle and global configs, and the factory of engine managers.
 */
public abstract class HippyEngineHost {
    private final Application application;

    public HippyEngineHost(Application application) {
        this.application = application;
    }

    protected abstract List<HippyPackage> getPackages();

    protected HippyBundleLoader getCoreBundleLoader() {
        return null;
    }

    public HippyGlobalConfigs getHippyGlobalConfigs() {
        return new HippyGlobalConfigs.Builder().setApplication(application).build();
    }

    public HippyEngineManager createHippyEngineManager() {
        return new HippyEngineManager(this, false);
    }

    /**
     * A dev-support engine loads pages from a debug server; here it just skips the bundle files.
     */
    public HippyEngineManager createDebugHippyEngineManager(String debugJs) {
        // debugJs is ignored; Hippy uses it to name the bundle fetched from the debug server.
        return new HippyEngineManager(this, true);
    }
}
