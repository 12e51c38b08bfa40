package com.lanvenex.projection.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.manager.TagManager;
import com.lanvenex.projection.wan.websocket.entity.Tag;

import org.java_websocket.enums.ReadyState;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;
import stubserver.ChannelTv;

/**
 * The websocket channel to the cast server stand-in: bind, the server's config, heartbeats and
 * acks. Heartbeat and ack periods are driven with Robolectric's clock (the channel's handler
 * thread runs on it).
 */
@RunWith(RobolectricTestRunner.class)
public class WebsocketClientManagerTest {

    @Test
    public void channelBindsThenBeatsAndAcksOnTheServersConfig() throws Exception {
        CastServer server = CastServer.get();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        String phone = PlayData.getInstance().getPhoneInfo().guid;
        Tag tag = new Tag();
        tag.type = "hotspot";
        tag.value = "192.168.43.7";
        TagManager.getInstance().addTag(tag);
        WebsocketClientManager manager = WebsocketClientManager.getInstance();
        List<TransmissionException> results = new CopyOnWriteArrayList<>();
        List<Object> received = new CopyOnWriteArrayList<>();
        manager.addObserver((device, message, error) -> received.add(message));

        manager.connect(null, new WebsocketClientManager.ClientListener() {
            @Override
            public void onConnectResult(TransmissionException error) {
                results.add(error == null ? new TransmissionException(0, "connected") : error);
            }

            @Override
            public void onDisconnected() {
            }
        });

        waitFor(() -> server.channel(phone) != null && !results.isEmpty());
        assertEquals("connected", results.get(0).getMessage());
        JSONObject bind = server.binds.get(server.binds.size() - 1).getJSONObject("device");
        assertEquals("aphone", bind.getString("type"));
        assertEquals("192.168.43.7", bind.getJSONArray("tags").getJSONObject(0).getString("value"));
        CastServer.Channel channel = server.channel(phone);

        // a TV with the phone's tag comes online: the server pushes a message to the phone
        new ChannelTv("tv-kitchen", "Kitchen", "hotspot", "192.168.43.7", 104).online();
        waitFor(() -> received.size() == 1);
        assertTrue(received.get(0).toString().contains("tv_list"));
        long seq = new JSONObject(received.get(0).toString()).getLong("recv_seq");
        assertEquals(List.of(seq), List.copyOf(channel.unacked.keySet()));

        // first heartbeat one default period (15 s) after the bind, then at the server's period (10 s)
        advance(manager, 14_500);
        assertEquals(0, channel.heartbeats);
        advance(manager, 1_000);
        assertEquals(1, channel.heartbeats);
        advance(manager, CastServer.HEARTBEAT_PERIOD_S * 1000);
        assertEquals(2, channel.heartbeats);
        assertTrue(channel.unacked.containsKey(seq));
        // the received message is acked when the ack period (60 s from the bind) is up
        advance(manager, 60_000 - 25_500);
        assertEquals(List.of(seq), channel.acked);
        assertTrue(channel.unacked.isEmpty());
        // a message that comes before the server's confirmation of an ack goes with the next ack
        new ChannelTv("tv-hall", "Hall", "hotspot", "192.168.43.7", 105).online();
        waitFor(() -> received.size() == 2);
        long next = new JSONObject(received.get(1).toString()).getLong("recv_seq");
        manager.client.onMessage(new JSONObject().put("type", "ack").put("category", "return").toString());
        advance(manager, 60_000);
        assertEquals(List.of(seq, next), channel.acked);
        // heartbeats answered: the channel stays up, with no second bind of the phone
        assertTrue(manager.isConnected());
        assertEquals(1, server.binds.stream().filter(b -> phone.equals(b.optJSONObject("device").optString("id"))).count());
    }

    /**
     * Moves Robolectric's clock on by millis, from one task of the channel thread to the next,
     * letting that thread and the network settle after each move.
     */
    static void advance(WebsocketClientManager manager, long millis) throws InterruptedException {
        long target = SystemClock.uptimeMillis() + millis;
        settle(manager);
        while (SystemClock.uptimeMillis() < target) {
            long now = SystemClock.uptimeMillis();
            long next = shadowOf(manager.handler.getLooper()).getNextScheduledTaskTime().toMillis();
            ShadowLooper.idleMainLooper((next > now ? Math.min(next, target) : target) - now, TimeUnit.MILLISECONDS);
            settle(manager);
        }
    }

    /** Waits (real time) until the channel thread is idle and no connect is in flight. */
    static void settle(WebsocketClientManager manager) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(5);
        } while ((!shadowOf(manager.handler.getLooper()).isIdle()
                || (manager.client != null && manager.client.getReadyState() == ReadyState.NOT_YET_CONNECTED))
                && System.currentTimeMillis() < end);
        Thread.sleep(20);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
