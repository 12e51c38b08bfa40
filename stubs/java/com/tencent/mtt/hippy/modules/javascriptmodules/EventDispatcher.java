package com.tencent.mtt.hippy.modules.javascriptmodules;

/**
 * Stand-in for Hippy's EventDispatcher, not the real library: the page-side module that receives
 * events from native code. The engine stand-in records each call (HippyModuleManager.getJsCalls).
 */
public interface EventDispatcher extends HippyJavaScriptModule {
    void receiveNativeEvent(String eventName, Object params);

    void receiveUIComponentEvent(int id, String eventName, Object params);
}
