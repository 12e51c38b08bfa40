/*
 * Registers with JsApiRegistry the four singletons whose @JsApiMethod methods answer calls from
 * Hippy, obtaining each through its getInstance.
 */
package com.lanvenex.cast.transport;

import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.transport.wan.DeviceManager;

public class JsApiRegistrar{
    public static void registerJsApis() {
        JsApiRegistry.getInstance().register(CastMessageRouter.getInstance());
        JsApiRegistry.getInstance().register(TVStatusManager.getInstance());
        JsApiRegistry.getInstance().register(CastDeviceManager.getInstance());
        JsApiRegistry.getInstance().register(DeviceManager.getInstance());
    }
}
