package com.lanvenex.cast.transport.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvenex.cast.initializer.InitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;
import stubserver.ChannelTv;

/**
 * Network setup detection: ten seconds after the phone hands a TV its network, a scan by that
 * network's tag runs, and the first TV found reports the setup done.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSettingDetectorTest {

    @Test
    public void detectionScansTheLatestNetworkAfterTenSecondsAndReportsTheTvFound() throws Exception {
        CastServer server = CastServer.get();
        new ChannelTv("tv-porch", "Porch", "hotspot", "HomeNet-5G", 108).online();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        AtomicInteger detected = new AtomicInteger();
        int binds = server.binds.size();

        NetSettingDetector.getInstance().start("OldNet", detected::incrementAndGet);
        NetSettingDetector.getInstance().start("HomeNet-5G", detected::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_900));
        Thread.sleep(200);
        assertEquals(binds, server.binds.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        waitFor(() -> detected.get() > 0);
        assertEquals(1, detected.get());
        assertEquals("HomeNet-5G", server.binds.get(server.binds.size() - 1).getJSONObject("device")
                .getJSONArray("tags").getJSONObject(0).getString("value"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
