/*
 * Checks that a warning logged through PLog reaches the day's .xlog file once the flush broadcast
 * arrives. The test first waits until a receiver for the flush action is registered, because a
 * broadcast sent earlier would reach nobody. It then logs, broadcasts and polls the daily log
 * directory until the level tag and the tag with the thread name appear, and last checks the
 * message text.
 */
package com.lanvenex.cast.base.log;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanvenex.cast.framework.core.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PLogTest {

    @Test
    public void lineReachesEngineFileOnFlushBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.lanvenex.cast.broadcast.plog.flush")));
        PLog.warn("PLogTest", "a line for the file");
        // what another process sends before an upload
        app.sendBroadcast(new Intent("com.lanvenex.cast.broadcast.plog.flush"));
        File dir = new File(StoragePaths.getNamedDailyLogDir(app, app.getPackageName()));
        // The expected prefix includes the caller's thread name, here the test thread, so the line
        // must record the thread that called PLog.warn.
        waitFor(() -> logText(dir).contains("[W]") && logText(dir).contains("[PLogTest][" + Thread.currentThread().getName()));
        assertTrue(logText(dir).contains("][a line for the file"));
    }

    private static String logText(File dir) {
        StringBuilder text = new StringBuilder();
        // listFiles returns null while the directory does not exist; that counts as no text, so
        // the wait keeps polling instead of failing.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xlog"));
        for (File file : files == null ? new File[0] : files) {
            try {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                // A read error stops the test instead of passing for an empty log.
                throw new AssertionError(e);
            }
        }
        return text.toString();
    }
}
