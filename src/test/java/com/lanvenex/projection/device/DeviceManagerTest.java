/*
 * Runs an SDK search with one tag set and checks what the cast server returns for it. Two TVs
 * share the tag, but the attic TV goes online and then offline. Only the hall TV may therefore
 * come back, reported as a found device.
 */
package com.lanvenex.projection.device;

import static org.junit.Assert.assertEquals;

import com.lanvenex.cast.Waits;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.projection.manager.TagManager;
import com.lanvenex.projection.wan.websocket.entity.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;
import stubserver.ChannelTv;

/**
 * The SDK's search: besides the LAN scan it asks the cast server stand-in for the TVs of the
 * phone's tags and reports the online ones as internet (link type 2) devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void searchReportsTheOnlineTvsOfThePhonesTagsAsInternetDevices() throws Exception {
        // Starts or reuses the cast server before the TVs register with it.
        CastServer.get();
        ChannelTv hall = new ChannelTv("tv-hall", "Hall", "hotspot", "192.168.50.1", 106).online();
        // Same tag as the hall TV but left offline, so it tests that offline TVs are left out.
        new ChannelTv("tv-attic", "Attic", "hotspot", "192.168.50.1", 107).online().offline();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        Tag tag = new Tag();
        tag.type = "hotspot";
        tag.value = "192.168.50.1";
        TagManager.getInstance().addTag(tag);
        // Copy-on-write, so the callback can add from another thread while waitFor reads.
        List<DeviceWrapper> found = new CopyOnWriteArrayList<>();
        ProjectionHelper.getInstance().setSearchCallback(new DeviceScanListener() {
            @Override
            public void onDevicesFound(List<DeviceWrapper> devices) {
                found.addAll(devices);
            }

            @Override
            public void onDevicesUpdated(List<DeviceWrapper> devices) {
            }

            @Override
            public void onScanCancel() {
            }

            @Override
            public void onScanError(int code) {
            }

            @Override
            public void onScanFinished() {
            }
        });

        // Search type 1, not the 2 the DLNA tests use.
        ProjectionHelper.getInstance().search(1);

        // Waits for the first batch only; the size check then requires that batch to hold exactly
        // one device.
        waitFor(() -> !found.isEmpty());
        assertEquals(1, found.size());
        assertEquals("tv-hall", found.get(0).getId());
        assertEquals("Hall", found.get(0).getName());
        assertEquals(2, found.get(0).getLinkType());
    }

    /**
     * Polls the condition for up to 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Waits.waitFor(condition, 10000);
    }
}
