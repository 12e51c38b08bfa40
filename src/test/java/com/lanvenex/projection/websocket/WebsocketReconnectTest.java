/*
 * Connects once, then drops the phone's channel and later stops the server, noting Robolectric's
 * time whenever the manager holds a new client object. The gaps between those times are checked
 * against the backoff windows. stepUntil moves the clock straight to the channel looper's next
 * task, so waits of minutes take little real time. Each phase is limited both in clock time and by
 * 20 s of real time.
 */
package com.lanvenex.projection.websocket;

import static com.lanvenex.projection.websocket.WebsocketClientManagerTest.settle;
import static com.lanvenex.projection.websocket.WebsocketClientManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.projection.b.session.PlayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;

/**
 * A dropped channel comes back after 1 s; while the server stays away the attempts back off
 * (1 s, then 20-40 s, 50-70 s, 110-130 s). Robolectric's clock drives the delays.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsocketReconnectTest {

    /**
     * These are clock readings, one for each change of manager.client seen by stepUntil, failed
     * attempts included.
     */
    private final List<Long> attempts = new ArrayList<>();
    private WebsocketClientManager manager;
    /**
     * The client last seen; a different reference counts as one new attempt.
     */
    private WebSocketClient lastClient;

    @Test
    public void droppedChannelReconnectsWithBackoff() throws Exception {
        CastServer server = CastServer.get();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        String phone = PlayData.getInstance().getPhoneInfo().guid;
        manager = WebsocketClientManager.getInstance();
        // The test connects with no device and no listener.
        manager.connect(null, null);
        waitFor(() -> server.channel(phone) != null);
        // The first client is the baseline, so only later connects are counted.
        lastClient = manager.client;

        // the network drops the connection: the phone is back one second later
        int binds = server.binds.size();
        server.drop(phone);
        waitFor(() -> !manager.isConnected());
        // droppedAt is read only once the drop has been seen, so the 1000-1500 ms window counts
        // from there.
        long droppedAt = SystemClock.uptimeMillis();
        stepUntil(() -> server.channel(phone) != null, 5_000);
        assertEquals(binds + 1, server.binds.size());
        assertEquals(1, attempts.size());
        assertInRange(attempts.get(0) - droppedAt, 1_000, 1_500);

        // the server goes away: each failed attempt waits longer for the next one
        server.stopChannel();
        waitFor(() -> !manager.isConnected());
        long downAt = SystemClock.uptimeMillis();
        // attempts is cleared so the indexes below count from the server stop.
        attempts.clear();
        // Worst case for three attempts is 1.5 + 40 + 70 = 111.5 s, inside the 200 s limit.
        stepUntil(() -> attempts.size() == 3, 200_000);
        assertInRange(attempts.get(0) - downAt, 1_000, 1_500);
        assertInRange(attempts.get(1) - attempts.get(0), 20_000, 40_000);
        assertInRange(attempts.get(2) - attempts.get(1), 50_000, 70_000);
        assertTrue(!manager.isConnected());

        // back again: the next attempt, after the longest wait, binds
        server.startChannel();
        // 131_000 ms covers the 130 s upper bound of the longest wait plus 1 s.
        stepUntil(() -> server.channel(phone) != null, 131_000);
        // A fourth attempt that binds means the first attempt after the restart succeeded.
        assertEquals(4, attempts.size());
        assertInRange(attempts.get(3) - attempts.get(2), 110_000, 130_000);
        assertTrue(manager.isConnected());
    }

    /** Runs the channel's delays on Robolectric's clock until the condition holds; notes each new connect. */
    private void stepUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long start = SystemClock.uptimeMillis();
        long realEnd = System.currentTimeMillis() + 20_000;
        settle(manager);
        while (!condition.getAsBoolean()) {
            // The step fails when either the clock limit or the real 20 s runs out.
            assertTrue("no result in " + maxMillis + " ms", SystemClock.uptimeMillis() - start < maxMillis
                    && System.currentTimeMillis() < realEnd);
            long now = SystemClock.uptimeMillis();
            long next = shadowOf(manager.handler.getLooper()).getNextScheduledTaskTime().toMillis();
            // The clock only moves when the next task lies ahead; a task already due is left for
            // settle to wait out.
            if (next > now) {
                ShadowLooper.idleMainLooper(next - now, TimeUnit.MILLISECONDS);
            }
            settle(manager);
            // Each attempt is stamped with the clock after settle, which is when the delayed
            // connect ran.
            if (manager.client != lastClient) {
                lastClient = manager.client;
                attempts.add(SystemClock.uptimeMillis());
            }
        }
    }

    private static void assertInRange(long value, long min, long max) {
        assertTrue(value + " not in [" + min + ", " + max + "]", value >= min && value <= max);
    }
}
