/*
 * Starts the splash with consent already recorded and checks what the "NeedPermissionInitial"
 * group leaves behind. Home must be started with the entry module and the splash must finish.
 * PostInitializer must then restore the saved Bluetooth name. The flushed app log must show each
 * task in TASKS starting exactly once, with no "init with exception" line.
 */
package com.lanvenex.cast.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.activity.SplashActivityTest;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A start with consent given runs the "NeedPermissionInitial" group, then goes home. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGroupTest {

    /**
     * Each name must match what the log prints after "### executing:" character for character.
     */
    private static final String[] TASKS = {"ThridPartyInitializer", "HippyInitializer", "UpgradeInitializer",
            "NetworkInitializer", "RequestInitializer", "GuidInitializer", "GuidCheckInitializer",
            "WebViewInitializer", "ConfigInitializer", "ConfigUpdateInitializer", "StatInitializer",
            "CommInfoInitializer", "AccountInitializer"};

    @Test
    public void consentedStartRunsEveryTaskOnceThenGoesHome() throws Exception {
        ShadowLooper.idleMainLooper();
        // Marks consent as given, so the splash starts the group.
        PreferenceUtils.putBoolean("permission_dialog_shown", true);
        // The phone's Bluetooth name still carries a network-setup tag: PostInitializer restores it.
        BluetoothAdapter.getDefaultAdapter().setName("PI@1a2b");
        // The name PostInitializer is expected to restore.
        PreferenceUtils.putString("saved_bt_name", "Pixel");

        Activity splash = SplashActivityTest.launch();
        // The looper's clock stands still, so the splash's 3 s fallback never fires: only the
        // group's onInitializeFinished can start Home.
        Intent home = SplashActivityTest.awaitStarted(splash, 30000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("hippy_module")); // ENTRY_MODULE of config.ini
        assertTrue(splash.isFinishing());

        // PostInitializer runs after the group's listeners are told.
        long end = System.currentTimeMillis() + 10000;
        while (!"Pixel".equals(BluetoothAdapter.getDefaultAdapter().getName()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("Pixel", BluetoothAdapter.getDefaultAdapter().getName());

        // The app's log: each task of the group started once, and none ended in an exception.
        PLog.flush(true);
        StringBuilder log = new StringBuilder();
        // Every file in the daily log directory is joined; the checks only search the joined text,
        // so file order does not matter.
        File dir = new File(StoragePaths.getNamedDailyLogDir(splash, splash.getPackageName()));
        for (File file : dir.listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        for (String task : TASKS) {
            String line = "### executing:" + task + "\n";
            int first = log.indexOf(line);
            // The line must appear, and a second search starting after its first position must
            // find nothing.
            assertTrue(task + " ran", first >= 0);
            assertEquals(task + " ran once", -1, log.indexOf(line, first + 1));
        }
        int fault = log.indexOf("init with exception");
        // When a fault line exists, the text from the newline before it up to the newline after it
        // becomes the assertion message; when none exists, the message is empty and the assertion
        // passes.
        assertEquals(fault < 0 ? "" : log.substring(log.lastIndexOf("\n", fault) + 1, log.indexOf("\n", fault)), -1, fault);
    }
}
