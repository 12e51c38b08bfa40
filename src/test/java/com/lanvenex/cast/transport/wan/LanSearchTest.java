/*
 * Checks LAN device discovery for the page while no device is connected. The TV and the phone are
 * static and are created once, by the first @Before. Every @Before then sets up the Wi-Fi state
 * again, which is reset for each test, on the context the app started with. The tests cover three
 * things: a search through the page, the filter DeviceFoundCallback applies to a batch of found
 * devices, and the answer startCast gives when no device is connected.
 */
package com.lanvenex.cast.transport.wan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.transport.LanCast;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.transmissionsdk.api.model.Business;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.TvDevice;

/**
 * Finding TVs on the LAN for the page; no method connects, so the phone has no device here.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {
    private static TvDevice tv;
    private static LanCast phone;

    @Before
    public void started() throws Exception {
        if (phone == null) {
            tv = TvDevice.start("Living room");
            phone = LanCast.start();
        }
        // The Wi-Fi state is reset before each test, so it is set again every time. The app's own
        // context is used, since the app keeps the context it started with.
        LanCast.onWifi(AppContext.getContext());
    }

    @AfterClass
    public static void stop() {
        tv.close();
    }

    @Test
    public void searchFindsTheTvAndTellsThePage() throws Exception {
        // The count is taken before the search so that only a new DeviceSearchEvent ends the wait.
        int before = phone.events("DeviceSearchEvent").size();
        phone.call("DeviceManager", "startDeviceSearch", null);

        LanCast.await("DeviceSearchEvent", () -> phone.events("DeviceSearchEvent").size() > before);
        List<JSONObject> events = phone.events("DeviceSearchEvent");
        JSONObject event = events.get(events.size() - 1);
        assertEquals("onDeviceFound", event.getString("event"));
        JSONArray devices = event.getJSONObject("params").getJSONArray("devices");
        JSONObject device = null;
        // The whole list is scanned and the last entry with the TV's guid is kept. The test fails
        // only when no entry has that guid.
        for (int i = 0; i < devices.length(); i++) {
            if (tv.guid.equals(devices.getJSONObject(i).getString("guid"))) {
                device = devices.getJSONObject(i);
            }
        }
        assertNotNull("the TV in " + devices, device);
        assertEquals(tv.address.getHostAddress(), device.getString("ip"));
        assertEquals(String.valueOf(tv.port), device.getString("port"));
        assertEquals(tv.name, device.getString("name"));
    }

    @Test
    public void onlyDevicesOfferingCastAreKeptFromABatch() {
        // The "other" device has only a projection business, while the "cast" device has a
        // business of type cast.
        DeviceInfo other = device("other", null);
        DeviceInfo cast = device("cast", new Business("cast", 3));
        // The batch is passed straight to the callback, so no network search is involved.
        new DeviceFoundCallback(DeviceManager.getInstance()).onDevicesFound(Arrays.asList(
                new DeviceWrapper(1, 1, other), new DeviceWrapper(1, 1, cast)));

        HippyMap list = new HippyMap();
        DeviceManager.getInstance().getDeviceList(null, list);
        // The check is done on the serialized map. Only the device with the cast business may
        // appear in the list.
        assertTrue(list.toString().contains("\"guid\":\"cast\""));
        assertFalse(list.toString().contains("\"guid\":\"other\""));
    }

    @Test
    public void startCastWithoutADeviceAnswersThatItCannotConnect() throws Exception {
        // No device is connected in this class, so startCast must answer code 1 and the message
        // below.
        HippyMap answer = phone.call("RemoteControl", "startCast", new JSONObject().put("vid", "v1"));
        assertEquals(1, answer.get("code"));
        assertEquals("can't connect device", answer.get("msg"));
    }

    private static DeviceInfo device(String guid, Business business) {
        DeviceInfo info = new DeviceInfo();
        info.guid = guid;
        info.name = guid;
        // Each device gets its own address from the length of its guid: "cast" gets stub.net plus
        // ".54" and "other" gets stub.net plus ".55".
        info.ipAddr = System.getProperty("stub.net") + "." + (50 + guid.length());
        info.port = 9099;
        info.businesses = new HashMap<>();
        if (business != null) {
            info.businesses.put(business.type, business);
        } else {
            // A device passed without a business still gets one, of type projection, so its map is
            // never empty.
            info.businesses.put("projection", new Business("projection", 2));
        }
        return info;
    }
}
