/*
 * Handlers for JS calls that report app, network and install facts. Each writes its answer into
 * the passed metaData map instead of returning a value. getAppInfo and getNetInfo ignore their
 * arguments, while isInstalled reads a "url" argument.
 */
package com.lanvenex.cast.business.app;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.base.utils.StringUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;

public class AppInfoModule {

    /**
     * 获取应用信息
     */
    @JsApiMethod(receiveModule = "InfoManager", receiveFunction = "getAppInfo")
    public void getAppInfo(final JSONObject jsObject, final HippyMap metaData) {
        metaData.pushString("guid", GuidManager.getInstance().getGuid());
        metaData.pushString("qua", CommInfoManager.getInstance().buildQueryString(false));
        metaData.pushString("hippy_version", EngineRegistry.getSdkVersion());
        metaData.pushString("module_name", ModuleBundleManager.getInstance().getMainModuleName());
        metaData.pushInt("module_version", ModuleBundleManager.getInstance().getMainModuleVersion());
    }

    @JsApiMethod(receiveModule = "InfoManager", receiveFunction = "getNetInfo")
    public void getNetInfo(final JSONObject jsObject, final HippyMap metaData) {
        metaData.pushString("ip", NetworkEngine.getInstance().getLocalIp());
        metaData.pushString("mac", NetworkEngine.getInstance().getMacAddress());
    }

    @JsApiMethod(receiveModule = "PackageManager", receiveFunction = "isInstalled")
    public void isInstalled(final JSONObject jsObject, final HippyMap metaData) {
        int ret = 0;
        String url = jsObject.optString("url");
        if (!TextUtils.isEmpty(url)) {
            Uri launchUri = Uri.parse(url);
            if ("cast".equals(launchUri.getScheme()) && "pull_app".equals(launchUri.getHost())) {
                String packageName = launchUri.getPath();
                if (!TextUtils.isEmpty(packageName)) {
                    packageName = StringUtils.trimStart(packageName, "/");
                    if (PackageUtils.isPackageInstalled(AppContext.getContext(), packageName)) {
                        ret = 1;
                    }
                }
            }
        }
        metaData.pushInt("ret", ret);
    }
}
