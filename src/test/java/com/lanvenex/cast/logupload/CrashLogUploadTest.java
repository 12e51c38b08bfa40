/*
 * Covers a crash log across three starts. The first start waits for the log flush receiver,
 * advances 5 s and completes the permission group, with nothing uploaded. A crash is then handled,
 * recording log_upload_type 101. The next start runs against a server that refuses every file and
 * must count one retry. The start after that runs against an accepting server and must upload the
 * crash log and reset both counters.
 */
package com.lanvenex.cast.logupload;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;

import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.storage.StoragePaths;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.cast.initializer.modules.LogInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.LogServer;

/**
 * The crash path: the crash SDK's callback records log_upload_type 101; the log is sent by the
 * check LogInitializer runs 5 s into each later start, a refused upload counts a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogUploadTest {

    @Test
    public void crashLogIsUploadedAtNextStartAndRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogServer server = new LogServer();
        // The flush-broadcast receiver being registered shows this start's logging set-up has run.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.lanvenex.cast.broadcast.plog.flush")));
        // this start's check finds nothing to send
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        AtomicBoolean ready = new AtomicBoolean();
        InitManager.getInstance().initPermission(app);
        // The listener sets ready once the group reports it has finished.
        InitManager.getInstance().addListener(() -> ready.set(true));
        waitFor(ready::get);
        assertEquals(0, server.uploads.size());

        // The returned file's name is used later to find the crash entry inside the upload.
        File report = c.c.a.b.d.handleCrash(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(101, PreferenceUtils.getInt("log_upload_type", 0));

        // next start: the server refuses the upload (one archive, then the split pieces)
        server.maxFileSize = 0;
        nextStart(app);
        File zipDir = new File(StoragePaths.getDailyLogDir(app));
        waitFor(() -> server.uploads.size() == 2 && zipDir.list((d, name) -> name.endsWith(".log.gz")).length == 0
                && PreferenceUtils.getInt("log_upload_retry_times", 0) == 1);
        assertEquals(101, PreferenceUtils.getInt("log_upload_type", 0));

        // the start after: sent and done
        server.maxFileSize = 20L * 1024 * 1024;
        nextStart(app);
        // The defaults are -1 so a missing key cannot pass as 0; the third upload must succeed and
        // reset the type and the retry count.
        waitFor(() -> server.uploads.size() == 3 && PreferenceUtils.getInt("log_upload_type", -1) == 0
                && PreferenceUtils.getInt("log_upload_retry_times", -1) == 0);
        LogServer.Upload upload = server.uploads.get(2);
        assertEquals(0, upload.ret);
        assertEquals("101", upload.params.get("log_type"));
        assertEquals("/client_log/client_log_upload_auto", upload.path);
        // The archive must hold an entry "crashlog/" plus the crash file's name whose text
        // contains "boom".
        assertTrue(LogServer.entries(upload).get("crashlog/" + report.getName()).contains("boom"));
    }

    /** What a new start of the process runs for logging, and the 5 s until its upload check. */
    private static void nextStart(Application app) {
        new LogInitializer().run(app);
        // Advancing the clock runs the delayed check without waiting in real time.
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
    }
}
