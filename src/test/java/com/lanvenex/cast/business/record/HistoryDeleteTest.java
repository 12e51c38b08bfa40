/*
 * Seeds the HistoryServer with two records for one account, lets the app's start pull them into
 * HistoryManager, then presses the first delete button on TestHistoryActivity. The local record
 * must be gone at once, while the cloud side is polled until only the kept record's key remains.
 */
package com.lanvenex.cast.business.record;

import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.storedAccount;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertNull;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.TestHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.HistoryServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryDeleteTest {

    @Test
    public void deleteRemovesTheRecordHereAndInTheCloud() throws Exception {
        HistoryServer server = HistoryServer.start();
        // Record times are whole seconds since the epoch, as addRecord takes them.
        int now = (int) (System.currentTimeMillis() / 1000);
        // the record the debug screen's first delete button names, and one to keep
        server.addRecord("u3001", "cp4o2ld6odhlpu1", "z003012ij2g", now - 10, "120");
        server.addRecord("u3001", "coverKeep", "vidKeep", now - 20, "5");
        wifiConnected();
        storedAccount("u3001");
        startApp();
        // Waiting for both records makes sure the pull has finished before the click, so the
        // delete acts on a record that is present.
        waitFor("the cloud records here", () -> HistoryManager.getInstance().getLocalVideoList().size() == 2);

        Robolectric.setupActivity(TestHistoryActivity.class).findViewById(R.id.del_record_1).performClick();

        // Checked straight after the click with no wait, so the local removal happens within the
        // click itself.
        assertNull(HistoryManager.getInstance().getRecord("cp4o2ld6odhlpu1", "z003012ij2g"));
        // The server keys a record as c: plus its cover id, so only c:coverKeep may be left.
        waitFor("the delete in the cloud",
                () -> server.recordKeys("u3001").equals(Collections.singletonList("c:coverKeep")));
    }
}
