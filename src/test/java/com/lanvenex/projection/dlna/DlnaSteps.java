/*
 * Holds helpers the DLNA tests share. start puts the phone on Wi-Fi, binds CyberLink to loopback
 * and creates the TransportProxy, and must run before search. search installs a Recorder as the
 * scan listener and waits until the renderer's UDN shows among the found devices. await is the
 * polling loop behind that wait, also used by the tests directly.
 */
package com.lanvenex.projection.dlna;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvenex.cast.transport.TransportProxy;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.helper.ProjectionHelper;

import org.cybergarage.net.HostInterface;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.MediaRenderer;

/** Steps the DLNA tests share: the phone on Wi-Fi, the SDK set up as the app does, a DLNA search. */
final class DlnaSteps {
    private DlnaSteps() {
    }

    /**
     * The phone joins Wi-Fi, and the app sets up the projection SDK. On this host the phone's
     * Wi-Fi interface is the loopback interface (CyberLink's interface setting), so SSDP and UPnP
     * stay on loopback.
     */
    static void start() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set both under TYPE_WIFI and as the active network, so either lookup sees a connected
        // Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        HostInterface.setInterface("127.0.0.1");
        TransportProxy.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A DLNA search with a new scan listener, until the listener is told of the renderer. */
    static DeviceWrapper search(MediaRenderer renderer) throws InterruptedException {
        return search(renderer, new Recorder());
    }

    static DeviceWrapper search(MediaRenderer renderer, Recorder recorder) throws InterruptedException {
        // Set before the search starts, so no callback of this search reaches the previous
        // listener.
        ProjectionHelper.getInstance().setSearchCallback(recorder);
        // Search type 2, the type DlnaSearchTest then reads back from getSearchType.
        ProjectionHelper.getInstance().search(2);
        await("renderer found", () -> own(recorder.found, renderer) != null, 10000);
        // Looked up again after the wait succeeded, so this does not return null.
        return own(recorder.found, renderer);
    }

    /** The renderer among the devices (other runs' renderers may answer too). */
    static DeviceWrapper own(List<DeviceWrapper> devices, MediaRenderer renderer) {
        for (DeviceWrapper device : devices) {
            // Matches the renderer's UDN against the device ID; null when the renderer is not in
            // the list.
            if (renderer.udn.equals(device.getId())) {
                return device;
            }
        }
        return null;
    }

    static void await(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Deadline on the monotonic clock: 10000 ms becomes 10,000,000,000 ns, computed as a long
        // since timeoutMs is a long.
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            // Fails with the given text once the deadline has passed and the condition is still
            // false.
            assertTrue(what, System.nanoTime() < end);
            // Runs main-looper tasks before each retry, then sleeps 20 ms so other threads can
            // progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A scan listener keeping what it is told. */
    static final class Recorder implements DeviceScanListener {
        /**
         * Copy-on-write lists so the test can read them while callbacks add from other threads.
         */
        final List<DeviceWrapper> found = new CopyOnWriteArrayList<>();
        final List<DeviceWrapper> updated = new CopyOnWriteArrayList<>();

        public void onDevicesFound(List<DeviceWrapper> devices) {
            found.addAll(devices);
        }

        public void onDevicesUpdated(List<DeviceWrapper> devices) {
            updated.addAll(devices);
        }

        public void onScanFinished() {
        }

        public void onScanCancel() {
        }

        public void onScanError(int error) {
        }
    }
}
