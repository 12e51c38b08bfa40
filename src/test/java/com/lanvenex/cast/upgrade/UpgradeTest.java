/*
 * Drives a full upgrade against a local upgrade server. Home starts a check, a newer version is
 * found on Wi-Fi and fetched, and a damaged file is rejected. After the file is repaired, the page
 * asks for the upgrade, and the upgrade screen offers an install intent through the app's file
 * provider. The static helpers set the scene that UpgradeNoneTest shares: Wi-Fi with free cache
 * space, the installed app signed with TestApk's certificate, and both services bound in this
 * process. The shadows let the platform verify the APK's v2 signature here.
 */
package com.lanvenex.cast.upgrade;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.UpgradeActivity;
import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.framework.core.upgrade.UpgradeService;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.StubHttp;
import stubserver.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestApk.ShadowIncrementalManager.class, TestApk.ShadowMemoryMappedFileDataSource.class})
public class UpgradeTest {

    private final UpgradeServer server = new UpgradeServer();

    @Test
    public void aNewerVersionIsFoundDownloadedVerifiedAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real signed APK of version 2, cast-2.apk, so the platform can parse and verify it.
        File apk = TestApk.build(Files.createTempDirectory("release").toFile(), 2, "1.0.1");
        server.publish("CAST", 2, "1.0.1", "faster casting\nfixes", apk);
        // the file on the download server gets damaged: its md5 is no longer the announced one
        byte[] good = Files.readAllBytes(apk.toPath());
        // Append mode: four extra bytes change the file's md5 while good keeps the original bytes.
        try (FileOutputStream out = new FileOutputStream(apk, true)) {
            out.write(new byte[]{0, 1, 2, 3});
        }
        installedAppSignedAsTheRelease(app);
        phoneOnWifiWithFreeSpace(app);
        handOverServices(app);

        // Home checks after its page loads; on Wi-Fi the package is fetched at once, and rejected
        CoreTestRun.startHome();
        File target = new File(app.getCacheDir(), "upgrade/video_upgrade_1.0.1.apk");
        // All three must hold at once: the file was requested, no package stayed at the target,
        // and the state went back to waiting for a download.
        waitFor(() -> served(apk) > 0 && !target.exists()
                && status().get("ret").equals(UpgradeState.WAITING_DOWNLOAD.ordinal()), 20000);
        assertEquals("1.0.1", status().get("version"));
        // This also drains every start so far, so the later search sees only what startUpgrade
        // leads to.
        assertNull(started(app, UpgradeActivity.class.getName()));

        // repaired; the page asks for the upgrade: downloaded, verified, offered on the upgrade screen
        Files.write(apk.toPath(), good);
        JsApiRegistry.getInstance().invoke("PackageManager", "startUpgrade", new JSONObject(), new HippyMap());
        Intent offer = waitFor(() -> started(app, UpgradeActivity.class.getName()), 20000);
        assertEquals(1, offer.getIntExtra("upgrade_activity_type", 0));
        assertEquals(UpgradeState.WAITING_INSTALL.ordinal(), status().get("ret"));
        assertTrue(target.exists());

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
        // Runs what the new screen posted to the main looper before the button is clicked.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.upgrade_install_btn).performClick();
        Intent install = waitFor(() -> started(app, Intent.ACTION_VIEW), 5000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install is handed the file provider's content URI for the same cached package, not a
        // file path.
        assertEquals("content://com.lanvenex.cast.fileProvider/upgrade/video_upgrade_1.0.1.apk",
                install.getData().toString());
    }

    /** The next activity started for this class name or action, dropping the others started before it. */
    static Intent started(Application app, String classOrAction) {
        // getNextStartedActivity removes each intent from the queue, so starts passed over here
        // are gone for later calls.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||: a match on the action, or on the class name of an explicit
            // component.
            if (classOrAction.equals(intent.getAction()) || intent.getComponent() != null
                    && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private int served(File apk) {
        int count = 0;
        for (StubHttp.Exchange request : server.downloadHost.requests) {
            // Counts requests whose path ends in the APK's name, e.g. /cast-2.apk; a repeated
            // download counts again.
            count += request.path.endsWith("/" + apk.getName()) ? 1 : 0;
        }
        return count;
    }

    private static HippyMap status() {
        HippyMap response = new HippyMap();
        JsApiRegistry.getInstance().invoke("PackageManager", "getUpgradeStatus", new JSONObject(), response);
        return response;
    }

    /** The app as installed carries the maker's signing certificate, the one releases are signed with. */
    static void installedAppSignedAsTheRelease(Application app) throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed package's signatures become the APK's certificate, so comparing the
        // installed app with the download finds the same signer.
        installed.signatures = new Signature[]{new Signature(TestApk.certificate().getEncoded())};
    }

    static void phoneOnWifiWithFreeSpace(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Set both as the active network and under TYPE_WIFI, so a lookup by type and the
        // active-network query agree.
        network.setActiveNetworkInfo(wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Block counts for the cache directory: 1000000 in all, 500000 free and 500000 available.
        ShadowStatFs.registerStats(app.getCacheDir(), 1000000, 500000, 500000);
    }

    /**
     * On a device the upgrade service runs in ":upgrade" and the download library's service in
     * ":filedownloader"; here they are created in this process and their binders handed to bindService.
     */
    static void handOverServices(Application app) {
        // Created here, so its onCreate has run before any client binds to it.
        UpgradeService upgrade = Robolectric.buildService(UpgradeService.class).create().get();
        // the default answer to a bind: UpgradeManager and UpgradeActivity bind it by class
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpgradeService.class), upgrade.onBind(new Intent()));
        // The download library's service is matched to this exact intent rather than set as the
        // default binder.
        FileDownloadService downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                download, download.getComponent(), downloads.onBind(download));
    }
}
