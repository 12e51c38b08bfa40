/*
 * Hands HistoryCloudManager.putRecordBatch 120 records and checks on the HistoryServer how they
 * arrived. The callback counts a success as 1 and an error as 100, so a total of exactly 1 means
 * one success and no error. The server's command log shows how the batch was split into pages.
 */
package com.lanvenex.cast.business.record.history;

import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.storedAccount;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertEquals;

import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.model.VideoListResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.HistoryServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryCloudManagerTest {

    @Test
    public void aBatchGoesUpInPagesOf50AndAnswersOnce() throws Exception {
        HistoryServer server = HistoryServer.start();
        wifiConnected();
        storedAccount("u5001");
        startApp();
        List<VideoInfo> records = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            VideoInfo record = new VideoInfo("cover" + i, "vid" + i);
            // Each record gets its own viewTime, 1000 to 1119.
            record.viewTime = 1000 + i;
            records.add(record);
        }
        AtomicInteger answers = new AtomicInteger();

        new HistoryCloudManager().putRecordBatch(records, new ResponseCallback<VideoListResult>() {
            @Override
            public void onResponse(VideoListResult result) {
                answers.incrementAndGet();
            }

            @Override
            public void onError(Throwable error) {
                answers.addAndGet(100);
            }
        });

        // Waits for the first answer of either kind before reading the server.
        waitFor("the answer", () -> answers.get() > 0);
        assertEquals(120, server.recordKeys("u5001").size());
        List<Integer> pages = new ArrayList<>();
        for (JSONObject command : server.commands) {
            // Only commands with cmd 1 are counted; each adds the length of its viewInfo array as
            // one page.
            if (command.getInt("cmd") == 1) {
                pages.add(command.getJSONArray("viewInfo").length());
            }
        }
        // 120 records in pages of at most 50 give 50 + 50 + 20.
        assertEquals("[50, 50, 20]", pages.toString());
        // One answer for the whole batch, not one per page.
        assertEquals(1, answers.get());
    }
}
