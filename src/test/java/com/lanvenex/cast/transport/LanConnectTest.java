/*
 * Connects to one TV through DeviceManager.connectDevice and checks each result. The direct answer
 * is accepted at once, and the TV later confirms through DeviceConnectedEvent. The TV also
 * receives the phone's model, the connected device shows the TV's guid and ip, and
 * connectLastDevice finds the TV already connected without opening a second connection.
 */
package com.lanvenex.cast.transport;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.TvDevice;

@RunWith(RobolectricTestRunner.class)
public class LanConnectTest {
    @Test
    public void connectDeviceIsConfirmedByTheTvsCastConnect() throws Exception {
        try (TvDevice tv = TvDevice.start("Living room")) {
            LanCast phone = LanCast.start();
            // errCode 0 only means the request was accepted. The connection itself is confirmed by
            // the event awaited next.
            HippyMap answer = phone.call("DeviceManager", "connectDevice", LanCast.device(tv));
            assertEquals(0, answer.get("errCode"));

            LanCast.await("DeviceConnectedEvent", () -> phone.connectedEvents(1) == 1);
            assertEquals(1, tv.received("cast_connect").size());
            assertEquals(Build.MODEL, tv.received("connect").get(0).getJSONObject("body").getString("device_model"));
            JSONObject event = phone.events("DeviceConnectedEvent").get(0);
            assertEquals(tv.guid, event.getString("guid"));
            assertEquals(tv.address.getHostAddress(), event.getString("ip"));
            HippyMap connected = phone.call("DeviceManager", "getConnectedDevice", null);
            assertEquals(1, connected.get("isConnected"));
            assertEquals(tv.guid, connected.get("guid"));
            // the device is kept for connectLastDevice, which finds it connected already
            LanCast.await("the device kept", () -> tv.guid.equals(lastDevice(phone).get("guid")));
            assertEquals(0, lastDevice(phone).get("errCode"));
            // A single connection at the TV shows that connectLastDevice reused the open one.
            assertEquals(1, tv.connections);
        }
    }

    /**
     * The checked exception is wrapped so this helper can be called inside an await lambda.
     */
    private static HippyMap lastDevice(LanCast phone) {
        try {
            return phone.call("DeviceManager", "connectLastDevice", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
