/*
 * Checks the two manual log uploads, both sent with the logged-in account's user id. First, PLog
 * is given enough random lines to spread over several plog files, and the debug screen's upload
 * button is pressed. The server's size limit is set so that the single archive is refused and
 * every later upload holds one plog file. The test then checks that those single-file uploads
 * together cover exactly the plog files in the refused archive. Second, the limit is raised, a
 * feedback page is opened through the Hippy dispatcher, and the test checks the upload that
 * follows and the page URL the app starts.
 */
package com.lanvenex.cast.logupload;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.H5Activity;
import com.lanvenex.cast.activity.TestActivity;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.framework.core.storage.StoragePaths;
import com.lanvenex.cast.hippy.HippyModuleApiDispatcher;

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
import stubserver.LoginServer;

/**
 * The manual uploads, with the signed-in account's user id: from the debug screen all log modules
 * in one archive, and when the server refuses it, each oversized plog file and the rest in pieces
 * of their own; the page's feedback upload.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void debugScreenAndFeedbackUploadsGoToTheManualPathWithTheUserId() throws Exception {
        // The services and the QQ login are started only after PLog has registered its flush
        // receiver, so the lines written below go to files that already exist.
        Application app = RuntimeEnvironment.getApplication();
        LogServer server = new LogServer();
        LoginServer login = new LoginServer();
        waitForLogInit(app);
        CoreTestRun.startServices();
        CoreTestRun.loginQq("QQ0PENID6");
        // The account the login server holds for this openid gives the vuserid, which both the qq
        // and userid parameters of every manual upload must equal.
        String userId = login.account("qq", "QQ0PENID6").vuserid;
        // over 2560K of plog lines, in files of at most 1280K each
        Random random = new Random(7);
        // The fixed seed makes the content the same on every run. Each line Base64-encodes 150
        // random bytes into 200 characters, so 11000 lines come to about 2.2 million characters
        // before PLog adds its own prefixes.
        byte[] bytes = new byte[150];
        String firstLine = null;
        for (int i = 0; i < 11000; i++) {
            random.nextBytes(bytes);
            String line = Base64.getEncoder().encodeToString(bytes);
            // Only the first line written is kept; finding it in the uploaded pieces later shows
            // that the oldest file was sent too.
            firstLine = firstLine == null ? line : firstLine;
            PLog.info("LogUploadTest", line);
        }
        // The limit is set before the click. The refused archive below and the accepted
        // single-file pieces show that it lies between the size of one file and the size of the
        // whole archive.
        server.maxFileSize = 1536 * 1024;
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.test_log_upload).performClick();
        File zipDir = new File(StoragePaths.getDailyLogDir(app));
        // The wait ends only when at least two uploads have arrived and no .log.gz is left in the
        // daily log dir, so every piece of the split has been sent and its archive removed.
        waitFor(() -> server.uploads.size() >= 2 && zipDir.list((d, name) -> name.endsWith(".log.gz")).length == 0);

        // one archive first, refused as too large; then each oversized plog file on its own
        LogServer.Upload whole = server.uploads.get(0);
        assertEquals(-2, whole.ret);
        Set<String> plogFiles = new TreeSet<>();
        for (String name : LogServer.entries(whole).keySet()) {
            // This keeps only the plog files: log_ plus eight digits, an optional
            // underscore-and-digit suffix, then .xlog. Other modules' entries are ignored.
            if (name.matches("dailylognew/com\\.lanvenex\\.cast/log_\\d{8}(_\\d)?\\.xlog")) {
                plogFiles.add(name);
            }
        }
        assertTrue(plogFiles.size() >= 2);
        // There must be exactly one upload for each plog file after the refused one, and no other
        // upload.
        assertEquals(1 + plogFiles.size(), server.uploads.size());
        Set<String> pieces = new TreeSet<>();
        StringBuilder text = new StringBuilder();
        for (LogServer.Upload upload : server.uploads.subList(1, server.uploads.size())) {
            assertEquals(0, upload.ret);
            assertManual(upload, userId);
            assertTrue(upload.params.get("qua").startsWith("QV=1&PR="));
            Map<String, String> entries = LogServer.entries(upload);
            // Each later upload must hold a single entry. Their names together must equal the plog
            // set, and their text is joined for the first-line check.
            assertEquals(1, entries.size());
            pieces.addAll(entries.keySet());
            text.append(entries.values().iterator().next());
        }
        assertEquals(plogFiles, pieces);
        assertTrue(text.indexOf(firstLine) >= 0);

        // With 20 MB allowed, the feedback upload is accepted in one piece.
        server.maxFileSize = 20L * 1024 * 1024;
        // The count before the call marks where the feedback upload will land in the list.
        int before = server.uploads.size();
        new HippyModuleApiDispatcher().open("{\"action\":6,\"params\":{\"page\":\"feedback\","
                + "\"url\":\"https://h5.cast.example/app/feedback.html?from=app\"}}");
        waitFor(() -> server.uploads.size() == before + 1);
        assertEquals(0, server.uploads.get(before).ret);
        assertManual(server.uploads.get(before), userId);
        // the page's own query is kept, and guid and qua follow it as further parameters
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getAction(), page.getAction().startsWith(
                "https://h5.cast.example/app/feedback.html?from=app&guid="));
    }

    /**
     * Every manual upload goes to the same path with the same log_type, and its user id appears
     * under both qq and userid.
     */
    private static void assertManual(LogServer.Upload upload, String userId) {
        assertEquals("/client_log/client_log_upload", upload.path);
        assertEquals("102", upload.params.get("log_type"));
        assertEquals(userId, upload.params.get("qq"));
        assertEquals(userId, upload.params.get("userid"));
    }

    /** PLog.init of this start has run (it registers the flush receiver). */
    private static void waitForLogInit(Application app) throws InterruptedException {
        // The wait polls the shadow application until a receiver is registered for the plog flush
        // action.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.lanvenex.cast.broadcast.plog.flush")));
    }
}
