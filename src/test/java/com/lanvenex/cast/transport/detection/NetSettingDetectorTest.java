package com.lanvenex.cast.transport.detection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvenex.cast.Waits;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.transmissionsdk.utils.TMReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;
import stubserver.ChannelTv;

/**
 * Network setup detection: ten seconds after the phone hands a TV its network, a scan by that
 * network's tag runs, and the first TV found reports the setup done and is connected; a second
 * set-up in the same session finds its TV as well.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSettingDetectorTest {

    @Test
    public void detectionScansTheLatestNetworkAfterTenSecondsAndReportsTheTvFound() throws Exception {
        CastServer server = CastServer.get();
        new ChannelTv("tv-porch", "Porch", "hotspot", "HomeNet-5G", 108).online();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        // the app's connects, heard through the transmission SDK's report hook (the app sets none)
        List<String> connects = new CopyOnWriteArrayList<>();
        TMReport.setOnMtaReportListener((event, params) -> {
            if ("t_projection_start_connect".equals(event) && params.containsKey("tvguid")) {
                connects.add(params.get("tvguid") + " type " + params.get("type"));
            }
        });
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

        // the TV found is connected, on the LAN and, as nothing answers there, over the open
        // channel; a second set-up then finds its TV too, and the TV's answer passes every
        // observer of the channel to the phone's receipt report
        waitFor(() -> connects.contains("tv-porch type 2"));
        // a found TV that is not yet connected is connected again 5 s later, which stops the scan:
        // that runs on a worker, so it is let finish before the next set-up scans
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> connects.stream().filter("tv-porch type 2"::equals).count() == 2);
        new ChannelTv("tv-garage", "Garage", "hotspot", "GarageNet", 109).online();
        long receipts = receipts(server);
        AtomicInteger detectedAgain = new AtomicInteger();
        NetSettingDetector.getInstance().start("GarageNet", detectedAgain::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> detectedAgain.get() > 0 && receipts(server) > receipts);
    }

    /** The phone's reports that it received a channel message. */
    private static long receipts(CastServer server) {
        return server.stats.stream().filter(s -> "msg".equals(s.optString("report_op")) && s.optBoolean("recv")).count();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Waits.waitFor(condition, 10000);
    }
}
