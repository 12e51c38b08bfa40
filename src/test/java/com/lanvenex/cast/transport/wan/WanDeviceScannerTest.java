/*
 * Checks the scan by hotspot tag. Three TVs go on the channel: one online with the scan's tag
 * value, one with that value registered and then taken offline, and one with another value.
 * DeviceManager.startHotspotScan must list only the online TV with the matching tag, with the ip
 * and port it returns over the channel. Only that TV must get a get_lan_info push, and the phone
 * must report that it received the answer. When the offline TV comes back online it must appear as
 * well, while the TV with the other tag never does.
 */
package com.lanvenex.cast.transport.wan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.Waits;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;
import stubserver.ChannelTv;

/**
 * The WAN scan by tag: the TV list from the cast server stand-in, then each online TV's LAN info
 * asked for with a push and answered over the websocket channel by the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WanDeviceScannerTest {

    /**
     * This value is both the hotspot tag given to the matching TVs and the argument passed to the
     * scan.
     */
    private static final String HOTSPOT = "192.168.43.1";

    @Test
    public void tagScanListsOnlineTvsAndGetsTheirLanInfoThroughTheChannel() throws Exception {
        CastServer server = CastServer.get();
        ChannelTv living = new ChannelTv("tv-living", "Living room", "hotspot", HOTSPOT, 101).online();
        ChannelTv bedroom = new ChannelTv("tv-bedroom", "Bedroom", "hotspot", HOTSPOT, 102).online();
        // The bedroom TV is put online and then offline, so it is known to the server but not
        // online when the scan starts.
        bedroom.offline();
        // The office TV's tag value differs from the scan's, so it must never be pushed or listed.
        new ChannelTv("tv-office", "Office", "hotspot", "10.1.1.1", 103).online();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());

        DeviceManager.getInstance().startHotspotScan(HOTSPOT);

        waitFor(() -> device("tv-living") != null);
        JSONObject found = device("tv-living");
        // The ip comes from the TV's own answer over the channel, so it matches the TV's lanIp.
        assertEquals(living.lanIp, found.getString("ip"));
        assertEquals("9099", found.getString("port"));
        assertEquals("Living room", found.getString("name"));
        // only the online TV with the scan's tag was asked for its LAN info
        assertEquals(List.of("tv-living"), lanInfoPushes(server));
        assertEquals(null, device("tv-bedroom"));
        // the phone told the server it received the TV's answer
        waitFor(() -> server.stats.stream().anyMatch(s -> "msg".equals(s.optString("report_op")) && s.optBoolean("recv")));

        // a TV with the tag that comes online later: the server tells the phone, which fetches the
        // list again and finds it
        bedroom.online();
        // Bringing the bedroom TV online must, with no other call, lead to a second list fetch in
        // which it is found.
        waitFor(() -> device("tv-bedroom") != null);
        assertEquals(bedroom.lanIp, device("tv-bedroom").getString("ip"));
        assertTrue(device("tv-office") == null && !lanInfoPushes(server).contains("tv-office"));
    }

    private static List<String> lanInfoPushes(CastServer server) throws Exception {
        List<String> tvs = new ArrayList<>();
        // A copy of the push list is iterated, so pushes the server adds meanwhile do not disturb
        // the loop.
        for (JSONObject push : new ArrayList<>(server.pushes)) {
            // A push counts only if its op is msg and its direct_msg contains get_lan_info. Its
            // target comes from the tv object's guid.
            if ("msg".equals(push.getString("op")) && push.getString("direct_msg").contains("get_lan_info")) {
                tvs.add(push.getJSONObject("tv").getString("guid"));
            }
        }
        return tvs;
    }

    /** The device of that guid in the app's device list (the page's DeviceManager.getDeviceList), or null. */
    private static JSONObject device(String guid) {
        HippyMap map = new HippyMap();
        // The registry call goes to the same DeviceManager.getDeviceList handler the page uses,
        // and fills the map.
        JsApiRegistry.getInstance().invoke("DeviceManager", "getDeviceList", new JSONObject(), map);
        try {
            // optJSONArray returns null when there is no devices key, and the loop condition then
            // returns null without reading it.
            JSONArray devices = new JSONObject(map.toString()).optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                if (guid.equals(devices.getJSONObject(i).optString("guid"))) {
                    return devices.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded at 10000 ms.
        Waits.waitFor(condition, 10000);
    }
}
