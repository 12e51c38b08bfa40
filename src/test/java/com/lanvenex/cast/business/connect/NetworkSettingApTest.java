/*
 * Runs the AP-mode network setting against a stub cast server and a stub TV box whose address is
 * also the phone's Wi-Fi gateway. Asked while the phone is on the home Wi-Fi, the setting is
 * refused with result 2 and the box gets nothing. After the phone joins the box's hotspot, the
 * setting starts with result 0 and the box receives the home Wi-Fi's name, password and mode. Once
 * the box's TV is online, the setting stops with result 0. lastEvent reads the newest
 * NetworkSettingEvent, so each check sees the outcome of the step just taken.
 */
package com.lanvenex.cast.business.connect;

import static com.lanvenex.cast.business.AppHarness.callPage;
import static com.lanvenex.cast.business.AppHarness.events;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.startHome;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.CastServer;
import stubserver.TvBox;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingApTest {

    @Test
    public void apModeGivesTheBoxTheWifiAndSucceedsWhenTheTvAppears() throws Exception {
        CastServer.get();
        TvBox box = TvBox.start();
        // The box's address serves as the gateway of every Wi-Fi the phone joins in this test.
        wifi("Home WiFi", box.address);
        startApp();
        HippyModuleManager page = startHome();
        // The password holds a space and an ampersand, and the box must still receive it
        // unchanged.
        JSONObject setting = new JSONObject().put("type", "ap").put("ssid", "Home WiFi")
                .put("pwd", "pass word&1").put("timeout", 60).put("mode", "hotel");

        // not on the box's hotspot (remote config box_ap_name): refused at once
        callPage(page, "NetworkSetting", "startNetworkSetting", setting);
        assertEquals("{\"event\":\"onStart\",\"params\":{\"result\":2}}", lastEvent(page));
        assertNull(box.wifi());

        // The gateway stays the same and only the network's name changes, and that name decides
        // the result.
        wifi("CastBox_7F", box.address);
        callPage(page, "NetworkSetting", "startNetworkSetting", setting);
        assertEquals("{\"event\":\"onStart\",\"params\":{\"result\":0}}", lastEvent(page));
        waitFor("the box's Wi-Fi", () -> box.wifi() != null);
        assertEquals("{ssid=Home WiFi, password=pass word&1, type=hotel}", box.wifi().toString());

        // the box joins the Wi-Fi and its TV comes online; 10 s on, the app looks for it by the Wi-Fi's name
        waitFor("the box's TV", () -> box.tv() != null);
        // Moves the looper's clock on 10 seconds, so the delayed search runs without a real wait.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor("the set-up's end", () -> lastEvent(page).contains("onStop"));

        assertEquals("{\"event\":\"onStop\",\"params\":{\"result\":0}}", lastEvent(page));
    }

    private static String lastEvent(HippyModuleManager page) {
        List<JSONObject> events = events(page, "NetworkSettingEvent");
        // With no event yet, this throws IndexOutOfBoundsException; each use comes after a step
        // that has already sent one.
        return events.get(events.size() - 1).toString();
    }
}
