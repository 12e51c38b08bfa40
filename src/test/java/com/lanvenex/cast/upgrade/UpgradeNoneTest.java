/*
 * Covers the upgrade path when the server offers no newer release: starting home has to clear an
 * older package left in the cache, report no update, and download nothing.
 */
package com.lanvenex.cast.upgrade;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeNoneTest {

    private final UpgradeServer server = new UpgradeServer();

    @Test
    public void noNewerVersionReportsNoneAndDropsOldPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File current = File.createTempFile("cast-1", ".apk");
        current.deleteOnExit();
        // Announces version 1 with an empty temp file, which the last assertion shows is never
        // fetched.
        server.publish("CAST", 1, "1.0.0", "first release", current);
        // A leftover package of an older version where the upgrade code keeps its downloads; its
        // removal shows the check has run.
        File old = new File(app.getCacheDir(), "upgrade/video_upgrade_0.9.0.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1});
        UpgradeTest.phoneOnWifiWithFreeSpace(app);
        UpgradeTest.handOverServices(app);

        CoreTestRun.startHome();
        waitFor(() -> !old.exists(), 20000);

        HippyMap status = new HippyMap();
        JsApiRegistry.getInstance().invoke("PackageManager", "getUpgradeStatus", new JSONObject(), status);
        assertEquals(UpgradeState.NO_UPDATE.ordinal(), status.get("ret"));
        assertNull(status.get("version"));
        // No request to the download host for any path under /apk/.
        assertEquals(0, server.downloadHost.requests.stream().filter(r -> r.path.startsWith("/apk/")).count());
    }
}
