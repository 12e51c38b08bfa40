/*
 * Handlers for the SystemSetting and NetworkSetting script modules. Status queries write
 * "on"/"off" strings into the response map, and startNetworkSetting drives one lazily created
 * DeviceConnector that is reused across starts. Each start immediately sends an "onStart"
 * NetworkSettingEvent saying whether the attempt began. The handler registers itself as listener
 * only when it did, so the later "onStop" event comes from onConnectSucceeded or onConnectFailed.
 */
package com.lanvenex.cast.business.connect;

import android.content.Context;
import android.os.Build;

import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;

public class NetSettingHandler implements DeviceConnector.ConnectListener {

    @JsApiMethod(receiveModule = "SystemSetting", receiveFunction = "getAPName")
    public void getAPName(JSONObject params, HippyMap response) {
        PLog.info(TAG, "getAPName: " + params);
        String name = NetworkUtils2.getApName(AppContext.getContext());
        // A null AP name is sent as an empty string.
        response.pushString("ap", name == null ? "" : name);
    }

    @JsApiMethod(receiveModule = "SystemSetting", receiveFunction = "getBTSetting")
    public void getBTSetting(JSONObject params, HippyMap response) {
        PLog.info(TAG, "getBTSetting: " + params);
        boolean enable = NetworkEngine.getInstance().isBluetoothEnabled();
        response.pushString("power", enable ? "on" : "off");
    }

    @JsApiMethod(receiveModule = "SystemSetting", receiveFunction = "getLocationSetting")
    public void getLocationSetting(JSONObject params, HippyMap response) {
        PLog.info(TAG, "getLocationSetting: " + params);
        boolean enable = NetworkUtils2.isLocationEnabled(AppContext.getContext());
        response.pushString("power", enable ? "on" : "off");
    }

    @JsApiMethod(receiveModule = "SystemSetting", receiveFunction = "getWifiSetting")
    public void getWifiSetting(JSONObject params, HippyMap response) {
        PLog.info(TAG, "getWifiSetting: " + params);
        boolean wifiEnabled = NetworkUtils2.isWifiEnabled(AppContext.getContext());
        response.pushString("power", wifiEnabled ? "on" : "off");
        String ssid = NetworkUtils2.getWifiSsid(AppContext.getContext());
        response.pushString("ssid", ssid);
    }

    @JsApiMethod(receiveModule = "SystemSetting", receiveFunction = "hasLocationPermission")
    public void hasLocationPermission(JSONObject params, HippyMap response) {
        PLog.info(TAG, "getWifiSetting: " + params);
        Context context = AppContext.getContext();
        boolean success = true;
        // From Android 8.0 (API level 26) up, the answer is "off" when the coarse location
        // permission is missing or its app op is ignored. Below that level it is always "on".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PackageUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                    || PackageUtils.isOpIgnored(context, 2, "android:coarse_location")) {
                success = false;
            }
        }
        response.pushString("permission", success ? "on" : "off");
    }

    /**
     * optString gives "" and optInt gives 0 for missing keys, so a missing timeout becomes the
     * connector's 99-second default. An unknown type returns before any event is sent.
     */
    @JsApiMethod(receiveModule = "NetworkSetting", receiveFunction = "startNetworkSetting")
    public void startNetworkSetting(JSONObject params, HippyMap response) {
        PLog.info(TAG, "startNetworkSetting,  params:" + params);
        String typeStr = params.optString("type");
        String ssid = params.optString("ssid");
        String pwd = params.optString("pwd");
        int timeOut = params.optInt("timeout");
        String name = params.optString("mode");
        ConnectType type = ConnectType.from(typeStr);
        if (type == ConnectType.TYPE_UNKNOWN) {
            return;
        }
        ConnectMode mode = ConnectMode.from(name);
        if (connector == null) {
            connector = new DeviceConnector();
        }
        NetworkSettingEvent event = new NetworkSettingEvent("onStart", type);
        // The listener is set only when the attempt started. A failed start therefore never
        // produces an "onStop" event.
        boolean success = connector.connect(type, ssid, pwd, timeOut, mode);
        if (success) {
            connector.setListener(this);
        }
        event.setSuccess(success);
        event.send();
    }

    @JsApiMethod(receiveModule = "NetworkSetting", receiveFunction = "stopNetworkSetting")
    public void stopNetworkSetting(JSONObject params, HippyMap response) {
        PLog.info(TAG, "stopNetworkSetting,  params:" + params);
        // Reads the field once into a local and clears only the listener, so a running attempt
        // still finishes but sends no "onStop".
        DeviceConnector tmp = connector;
        if (tmp != null) {
            tmp.reset();
        }
    }

    /**
     * Reports "onStop" with the type's success code, which is 0 for every type.
     */
    @Override
    public void onConnectSucceeded(ConnectType type) {
        NetworkSettingEvent event = new NetworkSettingEvent("onStop", type);
        event.setSuccess(true);
        event.send();
    }

    /**
     * Reports "onStop" with the type's failure code, for example 2 for TYPE_AP.
     */
    @Override
    public void onConnectFailed(ConnectType type) {
        NetworkSettingEvent event = new NetworkSettingEvent("onStop", type);
        event.setSuccess(false);
        event.send();
    }

    private static final String TAG = "NetSettingHandler";
    private DeviceConnector connector;
}
