/*
 * Sets each piece of phone state the SystemSetting module reads (connected Wi-Fi, hotspot
 * configuration, Bluetooth power, location service and location permission), then starts the app
 * and checks each query's answer. The state must all be in place before startApp. Each query is a
 * page call with an empty argument object whose answer is compared as JSON text, so the keys and
 * their order must match exactly.
 */
package com.lanvenex.cast.business.connect;

import static com.lanvenex.cast.business.AppHarness.app;
import static com.lanvenex.cast.business.AppHarness.callPage;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.startHome;
import static com.lanvenex.cast.business.AppHarness.wifi;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {

    @Test
    public void queriesAnswerFromThePhonesState() throws Exception {
        // The Wi-Fi address is built from the stub.net system property with .254 appended.
        wifi("Home WiFi", System.getProperty("stub.net") + ".254");
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "Phone AP";
        // the phone's hotspot settings (a hidden WifiManager call)
        WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class)
                .invoke(app().getSystemService(Context.WIFI_SERVICE), hotspot);
        // Bluetooth is enabled so getBTSetting has on to report.
        BluetoothAdapter.getDefaultAdapter().enable();
        // Location is switched off while the permission is granted, so getLocationSetting
        // answering off and hasLocationPermission answering on shows the two are read separately.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        startApp();
        HippyModuleManager page = startHome();

        assertEquals("{\"ap\":\"Phone AP\"}", query(page, "getAPName"));
        assertEquals("{\"power\":\"on\"}", query(page, "getBTSetting"));
        assertEquals("{\"power\":\"off\"}", query(page, "getLocationSetting"));
        // The Wi-Fi answer carries both the power state and the SSID passed to wifi above.
        assertEquals("{\"power\":\"on\",\"ssid\":\"Home WiFi\"}", query(page, "getWifiSetting"));
        assertEquals("{\"permission\":\"on\"}", query(page, "hasLocationPermission"));
    }

    /**
     * Calls one SystemSetting function with no arguments and returns its answer as JSON text for
     * exact comparison.
     */
    private static String query(HippyModuleManager page, String function) throws Exception {
        return callPage(page, "SystemSetting", function, new JSONObject()).toString();
    }
}
