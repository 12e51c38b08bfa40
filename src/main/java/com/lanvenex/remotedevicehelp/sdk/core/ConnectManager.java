/*
 * Remembers, for each Wi-Fi network, the address and port of the last connected device in shared
 * preferences. The key is "<SSID>_<BSSID>" built from the current Wi-Fi connection, and the value
 * is "<ip>_<port>". init must be called with a non-null Context first; until then
 * getLastConnectedDevice returns null and setLastConnectedDevice does nothing. One shared instance
 * is created lazily.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.util.List;

/**
 * 连接管理
 */

public class ConnectManager {
    private static final String TAG = "ConnectManager";
    private static final String PREF_NAME = "pref_last_connected_device";

    private SharedPreferences mPreference;
    private WifiManager mWifiManager;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ConnectManager mInstance;

    public static ConnectManager getInstance() {
        if (mInstance == null) {
            synchronized (ConnectManager.class) {
                if (mInstance == null) {
                    mInstance = new ConnectManager();
                }
            }
        }

        return mInstance;
    }

    private ConnectManager() {

    }

    /**
     * Falls back to "unknown" and the all-zero BSSID when Wi-Fi is off or the lookups fail, so all
     * such cases share one key. The BSSID is kept only if it also appears in the scan results.
     */
    private String getWifiRouterSSIDAndMac() {
        String bssid = "00:00:00:00:00:00";
        String ssid = "unknown";
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            List<ScanResult> scanResults = null;
            WifiInfo wifiInfo = null;
            try {
                scanResults = mWifiManager.getScanResults();
                wifiInfo = mWifiManager.getConnectionInfo();
            } catch (Exception exception) {
                MyLog.error(TAG, "getWifiRouterSSIDAndMac fail: " + exception.getMessage());
            }
            if (scanResults != null && wifiInfo != null) {
                if (wifiInfo.getSSID() != null) {
                    // Strips the quotes Android puts around SSIDs, e.g. "\"Home\"" becomes Home.
                    ssid = wifiInfo.getSSID().replace("\"", "").replace("\"", "");
                }
                String currentBSSID = wifiInfo.getBSSID();
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult result = scanResults.get(i);
                    if (currentBSSID != null && currentBSSID.equals(result.BSSID)) {
                        bssid = result.BSSID;
                        break;
                    }
                }
            }
        }
        return ssid + "_" + bssid;
    }

    public DeviceInfo getLastConnectedDevice() {
        if (mPreference != null) {
            String keyRouter = getWifiRouterSSIDAndMac();
            String value = mPreference.getString(keyRouter, "");
            if (!TextUtils.isEmpty(value)) {
                String[] items = value.split("_");
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.ipAddr = items[0];
                deviceInfo.port = Integer.parseInt(items[1]);
                deviceInfo.source = 2;
                return deviceInfo;
            }
        }

        return null;
    }

    public void init(Context context) {

        if (context != null) {
            mPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    /**
     * device must be non-null; the entry for the current network is overwritten, and apply writes
     * to disk in the background.
     */
    public void setLastConnectedDevice(DeviceInfo device) {
        if (mPreference != null) {
            String keyRouter = getWifiRouterSSIDAndMac();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(device.ipAddr).append("_").append(device.port);
            MyLog.info(TAG, "setLastConnectedDevice router: " + keyRouter + ", device: " + stringBuilder.toString());
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(keyRouter, stringBuilder.toString());
            editor.apply();
        }
    }
}
