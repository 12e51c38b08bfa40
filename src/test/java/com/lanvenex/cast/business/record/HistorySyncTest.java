/*
 * Starts the app signed out with two records waiting in the HistoryServer for one account, then
 * signs in as that account and waits for the page to get a HistoryUpdateEvent. The local list is
 * then checked for both records, newest first, with their fields as the server held them.
 */
package com.lanvenex.cast.business.record;

import static com.lanvenex.cast.business.AppHarness.account;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.startHome;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertEquals;

import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.framework.core.accountmanager.SignIn;
import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.HistoryServer;

@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    @Test
    public void signInMergesCloudHistoryAndTellsThePage() throws Exception {
        HistoryServer server = HistoryServer.start();
        int now = (int) (System.currentTimeMillis() / 1000);
        server.addRecord("u2001", "coverA", "vidA1", now - 100, "30");
        // coverB is 50 s newer than coverA, so it must come first; its time of -2 must be kept as
        // the same text.
        server.addRecord("u2001", "coverB", "vidB2", now - 50, "-2");
        wifiConnected();
        startApp();
        HippyModuleManager page = startHome();

        // Signing in after Home is up is what starts the merge with the cloud.
        SignIn.as(account("u2001"));

        // Scans the page's recorded JS calls for one whose first argument is the event name; its
        // arrival marks the merge as done.
        waitFor("HistoryUpdateEvent", () -> page.getJsCalls().stream()
                .anyMatch(call -> call.args.length > 0 && "HistoryUpdateEvent".equals(call.args[0])));
        List<VideoInfo> local = HistoryManager.getInstance().getLocalVideoList();
        assertEquals(2, local.size());
        assertEquals("coverB", local.get(0).c_cover_id);
        assertEquals("-2", local.get(0).v_time);
        assertEquals("vidA1", local.get(1).v_vid);
    }
}
