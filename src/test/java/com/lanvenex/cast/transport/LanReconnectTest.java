/*
 * Connects to a TV, then has the TV drop the connection. The test checks three things in order:
 * the page gets a DeviceConnectedEvent with isConnected 0, a device search reports the TV again,
 * and the phone then connects to it a second time. The TV must see two connections and two
 * cast_connect messages.
 */
package com.lanvenex.cast.transport;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.TvDevice;

@RunWith(RobolectricTestRunner.class)
public class LanReconnectTest {
    @Test
    public void afterTheTvDropsThePhoneReconnectsToIt() throws Exception {
        try (TvDevice tv = TvDevice.start("Living room")) {
            LanCast phone = LanCast.start();
            phone.connect(tv);
            // Search events from before the drop are counted, so only a search after it can end
            // the next wait.
            int searches = phone.events("DeviceSearchEvent").size();

            tv.drop();
            LanCast.await("DeviceConnectedEvent isConnected 0", () -> phone.connectedEvents(0) == 1);
            // the scan restarted by the disconnect finds the TV again; the reconnect waits 5 s after
            LanCast.await("the TV found again", () -> phone.events("DeviceSearchEvent").size() > searches);
            // Each poll moves the main looper forward one second of its time, so the delayed
            // reconnect can run without waiting for it in real time.
            LanCast.await("reconnected", () -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return phone.connectedEvents(1) == 2;
            });
            assertEquals(2, tv.connections);
            assertEquals(2, tv.received("cast_connect").size());
            List<JSONObject> events = phone.events("DeviceConnectedEvent");
            // The most recent DeviceConnectedEvent belongs to the same TV.
            assertEquals(tv.guid, events.get(events.size() - 1).getString("guid"));
        }
    }
}
