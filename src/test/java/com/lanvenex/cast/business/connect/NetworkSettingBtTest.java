/*
 * Drives the NetworkSetting page module in Bluetooth mode from a started Home page, checking the
 * events it sends and the phone's Bluetooth adapter name. The name is set first so the test can
 * see it replaced while the setting runs and put back afterwards. Idling the main looper for the
 * timeout's length is what lets the timeout fire and the stop event arrive.
 */
package com.lanvenex.cast.business.connect;

import static com.lanvenex.cast.business.AppHarness.callPage;
import static com.lanvenex.cast.business.AppHarness.events;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.startHome;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingBtTest {

    @Test
    public void btModeTagsThePhonesNameAndATimeoutFailsAndRestoresIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The known starting name is what the final assertion expects to see restored.
        adapter.setName("My Phone");
        wifiConnected();
        startApp();
        HippyModuleManager page = startHome();

        // The ssid and pwd here feed the adapter name checked after onStart; a timeout of 5 is
        // matched by the five seconds idled below.
        callPage(page, "NetworkSetting", "startNetworkSetting", new JSONObject().put("type", "bt")
                .put("ssid", "Home WiFi").put("pwd", "secret").put("timeout", 5));

        // The first event must be onStart with result 0, sent as soon as the call is made.
        assertEquals("{\"event\":\"onStart\",\"params\":{\"result\":0}}",
                events(page, "NetworkSettingEvent").get(0).toString());
        // the box reads the tag, a checksum of the SSID and the password from the phone's name
        assertEquals("PI@d1c6d6absecret", adapter.getName());

        // Moves the main looper's clock on by the timeout, running the timed task that ends the
        // setting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        List<JSONObject> events = events(page, "NetworkSettingEvent");
        // The last event, not a fixed index, is checked, since other events may come between start
        // and stop; result 1 is what a timeout gives.
        assertEquals("{\"event\":\"onStop\",\"params\":{\"result\":1}}", events.get(events.size() - 1).toString());
        assertEquals("My Phone", adapter.getName());
    }
}
