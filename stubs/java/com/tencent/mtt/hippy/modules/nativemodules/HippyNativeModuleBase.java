package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

/**
 * Stand-in for Hippy's native module base class, not the real library.
 */
public class HippyNativeModuleBase {
    protected final HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }

    /**
     * Called when the engine is destroyed.
     */
    public void destroy() {
    }
}
