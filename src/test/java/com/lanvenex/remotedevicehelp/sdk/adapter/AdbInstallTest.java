/*
 * Runs RDSDKMgr.install for a type 2 device against a local ADB daemon three times: before any APK
 * is downloaded, with a downloaded APK, and with a downloaded file that is no APK. Reports turns
 * the SDK's callbacks into lists and a field that the waits poll. apk and download are public and
 * static so that TvPairingDialogTest builds and fetches its APK the same way. The daemon records
 * pushed packages, shell commands, started apps and allowed keys, which the assertions set against
 * what the SDK reported.
 */
package com.lanvenex.remotedevicehelp.sdk.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvenex.cast.transport.LanCast;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;
import com.lanvenex.remotedevicehelp.sdk.upgrade.DownloadCallBack;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.AdbDaemon;
import stubserver.PluginServer;

/**
 * RDSDKMgr.install of a type 2 device, as a caller of the SDK does: over the TV's network ADB the
 * downloaded APK is pushed, installed with pm and started.
 */
@RunWith(RobolectricTestRunner.class)
public class AdbInstallTest {
    /**
     * The package name is written into the APK's manifest and used to look up tv.packages and
     * tv.started.
     */
    public static final String TV_APP = "com.lanvenex.video";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the SDK reported to its caller. */
    public static final class Reports implements ConnectCallBack, InstallCallBack, DownloadCallBack {
        /**
         * Codes are kept in call order, in lists safe for appends from SDK threads while tests
         * read them.
         */
        public final List<Integer> connected = new CopyOnWriteArrayList<>();
        public final List<Integer> installed = new CopyOnWriteArrayList<>();
        public final List<Integer> progress = new CopyOnWriteArrayList<>();
        /**
         * volatile, because the download thread writes it while LanCast.await polls it from the
         * test thread.
         */
        public volatile String downloaded;

        @Override
        public void connected(int code, String msg) {
            connected.add(code);
        }

        @Override
        public void onInstalled(int code, String msg) {
            installed.add(code);
        }

        @Override
        public void onInstalling(int code, int progress, Object obj) {
            this.progress.add(progress);
        }

        @Override
        public void onDownloadSuccess(String apkFilePath) {
            downloaded = apkFilePath;
        }

        @Override
        public void onDownloadFailed(int errCode, String msg) {
            // A failure also makes downloaded non-null, so the wait in download ends; readAllBytes
            // on "failed N" then throws.
            downloaded = "failed " + errCode;
        }
    }

    /** An APK as the TV stand-in reads it: a zip with the manifest naming the package. */
    public static File apk(TemporaryFolder tmp, String pkg) throws Exception {
        // The file is named after the package, inside the rule's temporary folder.
        File apk = tmp.newFile(pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // A 200_000-byte zero-filled classes.dex follows the manifest.
            zip.write(new byte[200_000]);
        }
        return apk;
    }

    /** The TV app's APK downloaded by the SDK, as its caller has it fetched. */
    public static void download(PluginServer server, File apk) throws Exception {
        Reports download = new Reports();
        // The SDK downloads from where server.publish exposes the file; download receives the path
        // of the local copy.
        RDSDKMgr.getInstance().startDownloadApk(server.publish(apk), download);
        LanCast.await("APK download", () -> download.downloaded != null);
        // The local copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(download.downloaded).toPath()));
    }

    @Test
    public void installPushesTheApkOverAdbInstallsAndStartsIt() throws Exception {
        // try-with-resources closes the daemon even when an assertion fails.
        try (AdbDaemon tv = AdbDaemon.start()) {
            PluginServer server = new PluginServer();
            LanCast.start();
            DeviceInfo device = new DeviceInfo();
            device.ipAddr = tv.address.getHostAddress();
            device.name = "Living room TV";
            // Type 2 is the device type for which install returns an AdbAdapter, as checked below.
            device.type = 2;

            // Without a downloaded APK the TV is reached, then the install ends.
            Reports early = new Reports();
            assertTrue(RDSDKMgr.getInstance().install(device, early, early) instanceof AdbAdapter);
            LanCast.await("install without APK", () -> !early.installed.isEmpty());
            assertEquals(Collections.singletonList(0), early.connected);
            // Connect reported 0, the install ended with no_install_apk, and nothing was pushed.
            assertEquals(Collections.singletonList(InstallCallBack.InstalledCode.no_install_apk), early.installed);
            assertTrue(tv.packages.isEmpty());

            File apk = apk(tmp, TV_APP);
            download(server, apk);
            Reports reports = new Reports();
            RDSDKMgr.getInstance().install(device, reports, reports);
            LanCast.await("app started on the TV", () -> tv.started.contains(TV_APP));
            // The SDK tells its caller 10 s after the TV app has started (before, a folder that
            // lists nothing may have been reported as connect_fail while the next one was tried).
            long end = System.currentTimeMillis() + 15000;
            while (!reports.installed.contains(0) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(20);
            }
            assertEquals(Collections.singletonList(0), reports.connected);
            // Only the last install code is checked.
            assertEquals(Integer.valueOf(0), reports.installed.get(reports.installed.size() - 1));
            // The progress reported last is 100.
            assertEquals(Integer.valueOf(100), reports.progress.get(reports.progress.size() - 1));
            assertArrayEquals(Files.readAllBytes(apk.toPath()), tv.packages.get(TV_APP));
            // The SDK started the app with a monkey command for the package and one event.
            assertTrue(tv.commands.toString(), tv.commands.contains("monkey -p " + TV_APP + " 1"));
            // The TV asked its user once: the second connection signed with the allowed key.
            assertEquals(1, tv.allowedKeys.size());

            // A download that is no APK is refused by the TV, and the caller is told so.
            File broken = tmp.newFile("broken.apk");
            // 12345 zero bytes are no zip, so the TV cannot read a package from them.
            Files.write(broken.toPath(), new byte[12345]);
            download(server, broken);
            Reports refused = new Reports();
            RDSDKMgr.getInstance().install(device, refused, refused);
            LanCast.await("install refused", () -> !refused.installed.isEmpty());
            // The refusal is the only install code reported.
            assertEquals(Collections.singletonList(1001), refused.installed);
        }
    }
}
