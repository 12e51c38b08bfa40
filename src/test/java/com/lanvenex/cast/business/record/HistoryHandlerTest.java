/*
 * Fills the HistoryServer with five covered records and one without a cover, waits for the first
 * pull to bring all six into HistoryManager, then pages through them with the listHistory page
 * call. The list and covers helpers turn a page request into its ordered cover ids, so each
 * assertion reads as the expected page. A final call looks a single record up by cover and video
 * id.
 */
package com.lanvenex.cast.business.record;

import static com.lanvenex.cast.business.AppHarness.callPage;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.startHome;
import static com.lanvenex.cast.business.AppHarness.storedAccount;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertEquals;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HistoryServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryHandlerTest {

    @Test
    public void listHistoryPagesThroughCoverRecordsNewestFirst() throws Exception {
        HistoryServer server = HistoryServer.start();
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 1; i <= 5; i++) {
            // Record i is viewed at now - 100 + i, so cover5 is newest and cover1 oldest; for
            // example i = 5 gives now - 95.
            server.addRecord("u4001", "cover" + i, "vid" + i, now - 100 + i, "10");
        }
        // a record without a cover is kept, but not listed
        server.addRecord("u4001", "", "vidOnly", now, "10");
        wifiConnected();
        storedAccount("u4001");
        startApp();
        HippyModuleManager page = startHome();
        // Six, not five: the record without a cover is held locally too.
        waitFor("the cloud records here", () -> HistoryManager.getInstance().getLocalVideoList().size() == 6);

        // With a page size of 2, pageNumber 0 gives the newest pair, 2 the next pair and 3 the
        // last record alone.
        assertEquals("[cover5, cover4]", covers(list(page, 0, 2)));
        assertEquals("[cover3, cover2]", covers(list(page, 2, 2)));
        assertEquals("[cover1]", covers(list(page, 3, 2)));
        // a page size over the count gives all of them as page 1
        JSONObject all = list(page, 4, 10);
        // totalCount counts only the records with a cover, 5 of the 6.
        assertEquals(5, all.getInt("totalCount"));
        assertEquals("[cover5, cover4, cover3, cover2, cover1]", covers(all));

        // The answer is the record's own fields, so v_vid shows the right one was found.
        JSONObject found = callPage(page, "HistoryManager", "getHistoryByVideoInfo",
                new JSONObject().put("cid", "cover2").put("vid", "vid2"));
        assertEquals("vid2", found.getString("v_vid"));
    }

    /**
     * Asks the page module for one page of history with the given number and size.
     */
    private static JSONObject list(HippyModuleManager page, int pageNumber, int pageSize) throws Exception {
        return callPage(page, "HistoryManager", "listHistory",
                new JSONObject().put("pageNumber", pageNumber).put("pageSize", pageSize));
    }

    /**
     * Joins the page's c_cover_id values in list order as "[a, b]", matching List.toString's
     * format.
     */
    private static String covers(JSONObject videoPage) throws Exception {
        JSONArray list = videoPage.getJSONArray("list");
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.length(); i++) {
            sb.append(i > 0 ? ", " : "").append(list.getJSONObject(i).getString("c_cover_id"));
        }
        return sb.append("]").toString();
    }
}
