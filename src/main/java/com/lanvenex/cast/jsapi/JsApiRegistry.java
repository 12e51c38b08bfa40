/*
 * Builds a static index that maps handler classes to HandlerInfo tables of JS API methods, and
 * serves it through the two JsApiIndex lookups. The class initializer fills the map once, before
 * any instance can answer, so every instance shares the same contents. getHandlerInfo looks a
 * class up in that map. getHandlerClasses returns a separate list that is filled by hand, apart
 * from the map.
 */
package com.lanvenex.cast.jsapi;

import com.lanvenex.cast.base.jsapi.annotation.ThreadMode;
import com.lanvenex.cast.base.jsapi.core.JsApiMethod;
import com.lanvenex.cast.base.jsapi.core.index.HandlerInfo;
import com.lanvenex.cast.base.jsapi.core.index.JsApiIndex;
import com.lanvenex.cast.base.jsapi.core.index.SimpleHandlerInfo;
import com.lanvenex.cast.business.account.AccountModule;
import com.lanvenex.cast.business.app.AppInfoModule;
import com.lanvenex.cast.business.app.AppSettingModule;
import com.lanvenex.cast.business.connect.NetSettingHandler;
import com.lanvenex.cast.business.record.HistoryHandler;
import com.lanvenex.cast.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File Description: 主模块JsApi注册器
 */
public class JsApiRegistry implements JsApiIndex {
    /**
     * This field is declared before the static block so that its initializer runs first. Static
     * initializers run in source order, so register would otherwise find the map still null.
     */
    private static final Map<Class<?>, HandlerInfo> handlers = new HashMap<>();
    private static final List<Class<?>> classes;

    static {
        // Each JsApiMethod repeats the API name as its first and third string. Its second string
        // is shared by related entries, for example SystemSetting for five of these seven.
        register(new SimpleHandlerInfo(NetSettingHandler.class, true, new JsApiMethod[]{
                new JsApiMethod("hasLocationPermission", "SystemSetting", "hasLocationPermission", ThreadMode.CALLER, 0, false),
                new JsApiMethod("getWifiSetting", "SystemSetting", "getWifiSetting", ThreadMode.CALLER, 0, false),
                new JsApiMethod("getBTSetting", "SystemSetting", "getBTSetting", ThreadMode.CALLER, 0, false),
                new JsApiMethod("getAPName", "SystemSetting", "getAPName", ThreadMode.CALLER, 0, false),
                new JsApiMethod("getLocationSetting", "SystemSetting", "getLocationSetting", ThreadMode.CALLER, 0, false),
                new JsApiMethod("startNetworkSetting", "NetworkSetting", "startNetworkSetting", ThreadMode.CALLER, 0, false),
                new JsApiMethod("stopNetworkSetting", "NetworkSetting", "stopNetworkSetting", ThreadMode.CALLER, 0, false)
        }));
        register(new SimpleHandlerInfo(AccountModule.class, true, new JsApiMethod[]{
                new JsApiMethod("getAccountInfo", "AccountManager", "getAccountInfo", ThreadMode.CALLER, 0, false)}));
        register(new SimpleHandlerInfo(HistoryHandler.class, true, new JsApiMethod[]{
                new JsApiMethod("getHistoryByVideoInfo", "HistoryManager", "getHistoryByVideoInfo", ThreadMode.CALLER, 0, false),
                new JsApiMethod("listHistory", "HistoryManager", "listHistory", ThreadMode.CALLER, 0, false)
        }));
        register(new SimpleHandlerInfo(AppInfoModule.class, true, new JsApiMethod[]{
                new JsApiMethod("getNetInfo", "InfoManager", "getNetInfo", ThreadMode.CALLER, 0, false),
                new JsApiMethod("getAppInfo", "InfoManager", "getAppInfo", ThreadMode.CALLER, 0, false),
                new JsApiMethod("isInstalled", "PackageManager", "isInstalled", ThreadMode.CALLER, 0, false)
        }));
        register(new SimpleHandlerInfo(AppSettingModule.class, true, new JsApiMethod[]{
                new JsApiMethod("switchEnv", "AppSetting", "switchEnv", ThreadMode.CALLER, 0, false),
                new JsApiMethod("getEnv", "AppSetting", "getEnv", ThreadMode.CALLER, 0, false),
                new JsApiMethod("setStatusBarStyle", "SystemSetting", "setStatusBarStyle", ThreadMode.CALLER, 0, false)
        }));
        // UpgradeManager is registered here but not added to classes below, so getHandlerInfo
        // finds it while getHandlerClasses does not list it.
        register(new SimpleHandlerInfo(UpgradeManager.class, true, new JsApiMethod[]{
                new JsApiMethod("getUpgradeStatus", "PackageManager", "getUpgradeStatus", ThreadMode.CALLER, 0, false),
                new JsApiMethod("startUpgrade", "PackageManager", "startUpgrade", ThreadMode.CALLER, 0, false)}));
        classes = new ArrayList<>();
        classes.add(NetSettingHandler.class);
        classes.add(AccountModule.class);
        classes.add(HistoryHandler.class);
        classes.add(AppInfoModule.class);
        classes.add(AppSettingModule.class);
    }


    private static void register(HandlerInfo command) {
        // The map is keyed by the class the HandlerInfo reports, so registering a second table for
        // the same class replaces the first.
        handlers.put(command.getHandlerClass(), command);
    }

    @Override
    public HandlerInfo getHandlerInfo(Class<?> clazz) {
        // The lookup is by exact Class, so a subclass of a registered handler finds nothing, and a
        // null or unknown class yields null.
        HandlerInfo command = handlers.get(clazz);
        if (command != null) {
            return command;
        }
        // 未找到指定的command，返回空，不做处理
        return null;
    }

    @Override
    public List<Class<?>> getHandlerClasses() {
        // This returns the shared list itself, not a copy, so a caller that changes it changes it
        // for every later caller.
        return classes;
    }
}
