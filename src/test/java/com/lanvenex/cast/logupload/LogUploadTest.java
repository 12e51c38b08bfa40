package com.lanvenex.cast.logupload;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.TestActivity;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.TreeSet;

import stubserver.LogServer;

/**
 * The upload from the debug screen: all log modules in one archive, and when the server refuses
 * it, each oversized plog file and the rest in pieces of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void debugScreenUploadZipsSplitsAndPosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogServer server = new LogServer();
        waitForLogInit(app);
        // over 2560K of plog lines, in files of at most 1280K each
        Random random = new Random(7);
        byte[] bytes = new byte[150];
        String firstLine = null;
        for (int i = 0; i < 11000; i++) {
            random.nextBytes(bytes);
            String line = Base64.getEncoder().encodeToString(bytes);
            firstLine = firstLine == null ? line : firstLine;
            PLog.info("LogUploadTest", line);
        }
        server.maxFileSize = 1536 * 1024;
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.test_log_upload).performClick();
        File zipDir = new File(StoragePaths.getDailyLogDir(app));
        waitFor(() -> server.uploads.size() >= 2 && zipDir.list((d, name) -> name.endsWith(".log.gz")).length == 0);

        // one archive first, refused as too large; then each oversized plog file on its own
        LogServer.Upload whole = server.uploads.get(0);
        assertEquals(-2, whole.ret);
        Set<String> plogFiles = new TreeSet<>();
        for (String name : LogServer.entries(whole).keySet()) {
            if (name.matches("dailylognew/com\\.lanvenex\\.cast/log_\\d{8}(_\\d)?\\.xlog")) {
                plogFiles.add(name);
            }
        }
        assertTrue(plogFiles.size() >= 2);
        assertEquals(1 + plogFiles.size(), server.uploads.size());
        Set<String> pieces = new TreeSet<>();
        StringBuilder text = new StringBuilder();
        for (LogServer.Upload upload : server.uploads.subList(1, server.uploads.size())) {
            assertEquals(0, upload.ret);
            assertEquals("/client_log/client_log_upload_auto", upload.path);
            assertEquals("102", upload.params.get("log_type"));
            assertTrue(upload.params.get("qua").startsWith("QV=1&PR="));
            Map<String, String> entries = LogServer.entries(upload);
            assertEquals(1, entries.size());
            pieces.addAll(entries.keySet());
            text.append(entries.values().iterator().next());
        }
        assertEquals(plogFiles, pieces);
        assertTrue(text.indexOf(firstLine) >= 0);
    }

    /** PLog.init of this start has run (it registers the flush receiver). */
    private static void waitForLogInit(Application app) throws InterruptedException {
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.lanvenex.cast.broadcast.plog.flush")));
    }
}
