package com.tencent.mtt.hippy;

import android.content.Context;
import android.content.ContextWrapper;

import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;

/**
 * Stand-in for Hippy's instance context, not the real library: the context of one page's views,
 * knowing its bundle and its engine.
 */
public class HippyInstanceContext extends ContextWrapper {
    private final HippyBundleLoader bundleLoader;
    private final HippyEngineContext engineContext;

    public HippyInstanceContext(Context base, HippyBundleLoader bundleLoader, HippyEngineContext engineContext) {
        super(base);
        this.bundleLoader = bundleLoader;
        this.engineContext = engineContext;
    }

    public HippyBundleLoader getHippyBundleLoader() {
        return bundleLoader;
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }
}
