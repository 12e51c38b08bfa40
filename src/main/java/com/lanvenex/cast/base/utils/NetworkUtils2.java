/*
 * Static helpers that query WifiManager, the network interfaces, the location settings and the
 * Bluetooth adapter, or open system settings screens. Simple reads pass through to NetworkUtil;
 * the rest call the Android APIs directly, and hidden WifiManager methods are reached by
 * reflection. The reflective and interface reads catch their own failures, log them through Logger
 * and answer false or "". findInterfaceIp serves both the hotspot and USB checks, and openSettings
 * serves both settings screens.
 */
package com.lanvenex.cast.base.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanvenex.common.NetworkUtil;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Wi-Fi, hotspot, tethering, location and Bluetooth state of the phone, and the system settings
 * screens for them.
 */
public class NetworkUtils2 {
    private static final String TAG = "NetworkUtils2";

    private static WifiManager wifiManager(Context context) {
        // Taken from the application context, so the manager does not keep an activity alive.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** SSID of the connected Wi-Fi without its quotes; "" when not known. */
    public static String getWifiSsid(Context context) {
        String ssid = NetworkUtil.getWifiSsid(context);
        // Both quotes must be present and the length must be above 1. So "\"Home\"" becomes
        // "Home", while a lone quote, which both starts and ends with a quote, is left as it is
        // instead of failing in substring.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The placeholder Android reports when the SSID cannot be read also becomes "".
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = wifiManager(context);
        // A missing WifiManager counts as Wi-Fi off.
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtil.isWifiConnected(context);
    }

    public static String getWifiMac(Context context) {
        return NetworkUtil.getWifiMac(context);
    }

    public static String getEth0Mac() {
        return NetworkUtil.getEthernetMac();
    }

    /** MAC (BSSID) of the access point the phone is connected to. */
    public static String getRouterMac(Context context) {
        return NetworkUtil.getBssid(context);
    }

    /** Address of the gateway of the Wi-Fi network, e.g. "192.168.1.1"; "" when not connected. */
    public static String getGatewayIp(Context context) {
        WifiManager manager = wifiManager(context);
        DhcpInfo info = manager == null ? null : manager.getDhcpInfo();
        if (info == null || info.gateway == 0) {
            return "";
        }
        int gateway = info.gateway;
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "."
                + ((gateway >> 24) & 0xff);
    }

    /** Whether the phone's Wi-Fi hotspot is on. */
    public static boolean isHotspotEnabled(Context context) {
        WifiManager manager = wifiManager(context);
        if (manager == null) {
            return false;
        }
        try {
            // isWifiApEnabled is not public API, so it is looked up at run time. A missing method,
            // a refused call or a null result all land in the catch and read as off.
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(manager);
        } catch (Exception e) {
            Logger.logError(TAG, "isHotspotEnabled failed: " + e);
            return false;
        }
    }

    /** Name of the phone's Wi-Fi hotspot, or "" when it can not be read. */
    public static String getApName(Context context) {
        WifiManager manager = wifiManager(context);
        if (manager == null) {
            return "";
        }
        try {
            // Same reflective route: the SSID field of the returned configuration is read by name,
            // and any failure along the way gives "".
            Method method = WifiManager.class.getMethod("getWifiApConfiguration");
            Object config = method.invoke(manager);
            if (config != null) {
                Object ssid = config.getClass().getField("SSID").get(config);
                return ssid == null ? "" : ssid.toString();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "getApName failed: " + e);
        }
        return "";
    }

    /** IPv4 address of the phone on its own hotspot network; "" when the hotspot is off. */
    public static String getHotspotIp(Context context) {
        // An interface is searched only while the hotspot is reported as on.
        if (!isHotspotEnabled(context)) {
            return "";
        }
        // The first up interface whose name starts with any of these prefixes and that holds an
        // IPv4 address wins.
        return findInterfaceIp("ap", "swlan", "softap", "wlan1");
    }

    /** Whether the phone shares its network over USB (an rndis or usb interface is up). */
    public static boolean isUsbConnected(Context context) {
        // Depends only on the interface list: an up rndis or usb interface holding a non-loopback
        // IPv4 address.
        return !TextUtils.isEmpty(findInterfaceIp("rndis", "usb"));
    }

    private static String findInterfaceIp(String... namePrefixes) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces are visited in the order the system lists them, so when two match,
                // the earlier one wins.
                if (!networkInterface.isUp()) {
                    continue;
                }
                for (String prefix : namePrefixes) {
                    // A name match without an IPv4 address, for example one with only IPv6, moves
                    // on to the next prefix and interface instead of ending the search.
                    if (networkInterface.getName().startsWith(prefix)) {
                        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                                return address.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null interface list reaching Collections.list, gives "" just
            // like no match.
            Logger.logError(TAG, "findInterfaceIp failed: " + e);
        }
        return "";
    }

    public static boolean isLocationEnabled(Context context) {
        // LocationManager.isLocationEnabled exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager != null && manager.isLocationEnabled();
        }
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        // A missing setting reads as off. Any other mode, such as battery saving or device only,
        // counts as on.
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static void openWifiSettings(Context context) {
        openSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    public static void openLocationSettings(Context context) {
        openSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private static void openSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // screen; without it startActivity throws for such contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("MissingPermission")
    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, and then the call does nothing.
        if (adapter == null) {
            return;
        }
        if (enabled) {
            // enable and disable only start the change. The result arrives later as
            // ACTION_STATE_CHANGED, which NetworkStatus forwards to its listeners.
            adapter.enable();
        } else {
            adapter.disable();
        }
    }
}
