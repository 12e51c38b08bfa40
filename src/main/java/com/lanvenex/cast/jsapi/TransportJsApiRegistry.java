/*
 * Holds a static index of four transport handler classes, each mapped to a HandlerInfo of JS API
 * methods grouped under RemoteControl or DeviceManager. It answers JsApiIndex lookups from that
 * index. The map is filled once in the class initializer and getHandlerInfo reads it, while the
 * class list stays empty.
 */
package com.lanvenex.cast.jsapi;

import com.lanvenex.cast.base.jsapi.annotation.ThreadMode;
import com.lanvenex.cast.base.jsapi.core.JsApiMethod;
import com.lanvenex.cast.base.jsapi.core.index.HandlerInfo;
import com.lanvenex.cast.base.jsapi.core.index.JsApiIndex;
import com.lanvenex.cast.base.jsapi.core.index.SimpleHandlerInfo;
import com.lanvenex.cast.transport.CastDeviceManager;
import com.lanvenex.cast.transport.CastMessageRouter;
import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.wan.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportJsApiRegistry implements JsApiIndex {
    /**
     * This field must stay declared above the static block, since static initializers run in
     * source order and register writes into it.
     */
    private static final Map<Class<?>, HandlerInfo> handlers = new HashMap<>();
    private static final List<Class<?>> classes;

    static {
        register(new SimpleHandlerInfo(TVStatusManager.class, true, new JsApiMethod[]{
                new JsApiMethod("getTVStatus", "RemoteControl", "getTVStatus", ThreadMode.CALLER, 0, false)
        }));
        register(new SimpleHandlerInfo(CastMessageRouter.class, true, new JsApiMethod[]{
                new JsApiMethod("sendPhoneMsg", "RemoteControl", "sendPhoneMsg", ThreadMode.CALLER, 0, false),
                new JsApiMethod("startCast", "RemoteControl", "startCast", ThreadMode.CALLER, 0, false),
                new JsApiMethod("stopCast", "RemoteControl", "stopCast", ThreadMode.CALLER, 0, false),
                new JsApiMethod("subscribeCmd", "RemoteControl", "subscribeCmd", ThreadMode.CALLER, 0, false),
                new JsApiMethod("unsubscribeCmd", "RemoteControl", "unsubscribeCmd", ThreadMode.CALLER, 0, false)
        }));
        register(new SimpleHandlerInfo(DeviceManager.class, true, new JsApiMethod[]{
                new JsApiMethod("getDeviceList", "DeviceManager", "getDeviceList", ThreadMode.CALLER, 0, false),
                new JsApiMethod("startDeviceSearch", "DeviceManager", "startDeviceSearch", ThreadMode.CALLER, 0, false),
                new JsApiMethod("stopDeviceSearch", "DeviceManager", "stopDeviceSearch", ThreadMode.CALLER, 0, false)
        }));
        register(new SimpleHandlerInfo(CastDeviceManager.class, true, new JsApiMethod[]{
                new JsApiMethod("getConnectedDevice", "DeviceManager", "getConnectedDevice", ThreadMode.CALLER, 0, false),
                new JsApiMethod("connectDevice", "DeviceManager", "connectDevice", ThreadMode.CALLER, 0, false),
                new JsApiMethod("connectLastDevice", "DeviceManager", "connectLastDevice", ThreadMode.CALLER, 0, false)
        }));
        // The list is left empty, so getHandlerClasses lists no classes even though getHandlerInfo
        // can return all four registered tables.
        classes = new ArrayList<>();
    }


    private static void register(HandlerInfo command) {
        // A later registration for the same handler class would replace the earlier one.
        handlers.put(command.getHandlerClass(), command);
    }

    @Override
    public HandlerInfo getHandlerInfo(Class<?> clazz) {
        // The lookup is by exact Class, so an unregistered class, a subclass or null gives null.
        HandlerInfo command = handlers.get(clazz);
        if (command != null) {
            return command;
        }
        // 未找到指定的command，返回空，不做处理
        return null;
    }

    @Override
    public List<Class<?>> getHandlerClasses() {
        // This returns the shared empty ArrayList itself, not a copy.
        return classes;
    }
}
