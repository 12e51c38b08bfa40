/*
 * Converts device records between JSON, the SDK's DeviceInfo, the Hippy-facing DeviceBean and a
 * DeviceWrapper, and reads and writes values in the shared-preferences store named "transport_sp".
 * Each preference helper fetches that store again through SharedPreferencesProxy, using a URI
 * built from the app's package name, so the class holds no state of its own.
 */
package com.lanvenex.cast.transport.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.transport.model.DeviceBean;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.sharedpreference.PrefNameHelper;
import com.lanvenex.sharedpreference.SharedPreferencesProxy;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.util.List;

import org.json.JSONObject;

public class DeviceUtils {

    /**
     * optString gives an empty string for a missing key, so only the port can fail here: a missing
     * or non-numeric port makes Integer.parseInt throw NumberFormatException, while "8080" gives
     * 8080.
     */
    public static DeviceInfo parseDeviceInfo(JSONObject jo) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.ipAddr = jo.optString("ip");
        deviceInfo.name = jo.optString("name");
        deviceInfo.port = Integer.parseInt(jo.optString("port"));
        deviceInfo.guid = jo.optString("guid");
        return deviceInfo;
    }

    public static DeviceBean toBean(DeviceInfo deviceInfo) {
        DeviceBean bean = new DeviceBean();
        bean.ip = deviceInfo.ipAddr;
        bean.name = deviceInfo.name;
        bean.guid = deviceInfo.guid;
        // The integer port is turned into text to fit DeviceBean's string field, so 8080 becomes
        // "8080".
        bean.port = String.valueOf(deviceInfo.port);
        return bean;
    }

    public static DeviceWrapper wrap(DeviceInfo deviceInfo) {
        // Both leading constructor arguments are fixed at 1 for every device wrapped here.
        return new DeviceWrapper(1, 1, deviceInfo);
    }

    public static void saveString(String key, String value) {
        // When the proxy returns no store, the value is dropped without notice; apply() queues the
        // write and does not wait for it to finish.
        SharedPreferences sp = SharedPreferencesProxy.getSharedPreferences(AppContext.getContext(), PrefNameHelper.buildUri(AppContext.getContext().getPackageName()), "transport_sp");
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Returns defaultValue both when the store is unavailable and when the key is absent.
     */
    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = SharedPreferencesProxy.getSharedPreferences(AppContext.getContext(), PrefNameHelper.buildUri(AppContext.getContext().getPackageName()), "transport_sp");
        if (sp != null) {
            return sp.getString(key, defaultValue);
        }

        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences sp = SharedPreferencesProxy.getSharedPreferences(AppContext.getContext(), PrefNameHelper.buildUri(AppContext.getContext().getPackageName()), "transport_sp");
        if (sp != null) {
            return sp.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    public static void saveInt(String key, int value) {
        SharedPreferences sp = SharedPreferencesProxy.getSharedPreferences(AppContext.getContext(), PrefNameHelper.buildUri(AppContext.getContext().getPackageName()), "transport_sp");
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    /**
     * Finds the running-process entry whose pid matches this process and compares that entry's
     * name with the package name; if no entry matches, the comparison uses the initial empty name
     * and returns false.
     */
    public static boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager tm = (ActivityManager)AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = tm.getRunningAppProcesses();
        String mainProcName = "";
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == pid) {
                mainProcName = info.processName;
                break;
            }
        }

        // TextUtils.equals accepts null on either side, so a null process name gives false rather
        // than an exception.
        return TextUtils.equals(AppContext.getContext().getPackageName(), mainProcName);
    }
}
