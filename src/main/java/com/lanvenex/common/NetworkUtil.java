/*
 * Helpers for reading network details. MAC addresses and the BSSID are looked up on first request
 * and cached in static fields. SSID and Wi-Fi connection state are queried fresh on each call. The
 * Wi-Fi MAC comes from WifiInfo below API 23 and from the wlan0 interface otherwise. MACs are
 * formatted as colon-separated uppercase hex.
 */
package com.lanvenex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtil {

	/**
	 * Null means not yet computed. The MAC finders return "" rather than null on failure, so a
	 * failed lookup is cached and not repeated.
	 */
	private static String wifiMac;
	private static String ethernetMac;
	/**
	 * findBssid can return null, so this field stays null and getBssid retries the lookup on each
	 * call until a value is found.
	 */
	private static String bssid;
	
	public static String getEthernetMac() {
		if (ethernetMac == null) {
			ethernetMac = findEthernetMac();
		}
		
		return ethernetMac;
	}

	public static String getWifiMac(Context context) {
		if (wifiMac == null) {
			wifiMac = findWifiMac(context);
		}
		
		return wifiMac;
	}
	
	/**
	 * 获取当前连接WIFI的SSID
	 */
	public static String getWifiSsid(Context context) {
		// The result stays "" when the manager is missing, the connection info is null, or the
		// query throws.
		String name = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // The SSID is returned as the platform gives it, with no trimming.
                    name = wifiInfo.getSSID();
                }
			} catch (Throwable t) {

            }
		}

        if (name == null)
            name = "";

		// isWifiConnected is called here only to build this log line.
		MyLog.info("NetworkUtil", "isWifiConnected:"+ isWifiConnected(context) + " ssid:" + name);
		return name;
	}

	/**
	 * WIFI是否连接
	 */
	public static boolean isWifiConnected(Context context) {
		// Returns true only when an active network exists and is available, and the separate
		// TYPE_WIFI network info reports connected. The two checks are independent, so the active
		// network is not itself tested for being Wi-Fi.
		if (context == null) {
			return false;
		}
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		final NetworkInfo baseInfo = conn.getActiveNetworkInfo();
		if (baseInfo == null || !baseInfo.isAvailable()) {
			return false;
		}

		final NetworkInfo wifiInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo == null || !wifiInfo.isConnected()) {
			return false;
		}

		return true;
	}

	private static String findBssid(Context context) {
		String bssid = null;
		
		// A null context gives null, which getBssid does not cache.
		if (context == null || context.getApplicationContext() == null) {
			return bssid;
		}
		
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    if (manager == null) {
	        return bssid;
	    }
	    List<ScanResult> scanlist = manager.getScanResults();
	    WifiInfo wifiInfo = manager.getConnectionInfo();
	    // The BSSID is kept only if the connected access point also appears in the current scan
	    // results; otherwise the result is null. The loop visits every entry, and any match yields
	    // the same value.
	    if (scanlist != null && wifiInfo != null) {
	        for (int i = 0; i < scanlist.size(); i++) {
	            ScanResult scanResult = scanlist.get(i);
	            if (TextUtils.equals(wifiInfo.getBSSID(),scanResult.BSSID)) {
	                bssid = scanResult.BSSID;
	            }
	        }
	    }
		
		return bssid;
	}
	
	@SuppressLint("HardwareIds")
	private static String findWifiMac(Context context) {
		String wifiMac = "";

		if (context == null) {
			return wifiMac;
		}

        // Below API 23, the MAC comes from WifiInfo.getMacAddress. From API 23 on, it is the
        // hardware address of the interface named wlan0.
        if (Build.VERSION.SDK_INT < 23) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    wifiMac = wifiInfo.getMacAddress();
                    if (wifiMac == null) {
                        wifiMac = "";
                    }
                }
            }
        } else {
            // Any exception ends the search and keeps the value reached so far, normally "".
            try {
                StringBuilder builder = null;
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                    NetworkInterface mInterface = en.nextElement();
                    // The name match ignores case, and the first matching interface ends the loop.
                    if (mInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] addr = mInterface.getHardwareAddress();
                        if (addr == null || addr.length == 0) {
                            // A matching interface with no hardware address gives "" and stops the
                            // search.
                            wifiMac = "";
                            break;
                        }
                        builder = new StringBuilder();
                        for (byte b : addr) {
                            // Each byte becomes two uppercase hex digits plus a colon; negative
                            // bytes also print as two digits. For example, bytes 0x0A and 0xFF
                            // build "0A:FF:", and the trailing colon is then removed to give
                            // "0A:FF".
                            builder.append(String.format("%02X:", new Object[] { Byte.valueOf(b) }));
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        wifiMac = builder.toString();
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }

		return wifiMac;
	}

	private static String findEthernetMac() {
		String ethernetMac = "";
		try {
			StringBuilder builder = null;
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				NetworkInterface mInterface = en.nextElement();
				// The first interface whose name starts with "eth", such as eth0, is used. Later
				// ones are ignored.
				if (mInterface.getName().startsWith("eth")) {
					byte[] addr = mInterface.getHardwareAddress();
					if (addr == null || addr.length == 0) {
						ethernetMac = "";
						break;
					}
					builder = new StringBuilder();
					for (byte b : addr) {
						builder.append(
								String.format("%02X:", new Object[] { Byte.valueOf(b) }));
					}

					if (builder.length() > 0) {
						builder.deleteCharAt(builder.length() - 1);
					}
					ethernetMac = builder.toString();
					break;
				}
			}
		} catch (Exception e) {

		}

		return ethernetMac;
	}

	public static String getBssid(Context context) {
		// Only a non-null BSSID is cached.
		if (bssid == null) {
			bssid = findBssid(context);
		}
		
		return bssid;
	}
}
