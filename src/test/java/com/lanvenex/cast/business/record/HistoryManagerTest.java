/*
 * Feeds TV progress messages to a CastDeviceMessageListener and checks that HistoryManager turns
 * them into records, fills them from the HistoryServer's cover and video info, and uploads them.
 * The server holds the cover, the video and an older record before the app starts; progress is
 * only sent after the first pull, since the pull replaces the local list. Uploading is checked in
 * two steps: absent after two messages, present once enough messages reach the upload point.
 */
package com.lanvenex.cast.business.record;

import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.storedAccount;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.transport.CastDeviceMessageListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.HistoryServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    /**
     * One listener receives every message, so the count toward an upload runs across all posSync
     * calls.
     */
    private final CastDeviceMessageListener tv = new CastDeviceMessageListener();
    private final DeviceWrapper device = new DeviceWrapper(1, 1, new DeviceInfo());

    /** The TV's playing progress, as the transport hands its messages on (positions in ms). */
    private void posSync(String cid, String vid, int pos) {
        // The message goes in through onTransmissionFailed with a null third argument, carrying
        // pos and a duration of 600000 in ms; cid_title is always Show.
        tv.onTransmissionFailed(device, "{\"head\":{\"cmd\":\"pos_sync\"},\"body\":{\"cid\":\"" + cid + "\",\"vid\":\""
                + vid + "\",\"cid_title\":\"Show\",\"pos\":" + pos + ",\"duration\":600000}}", null);
    }

    @Test
    public void tvProgressBecomesARecordFilledFromVideoInfoAndReachesTheCloud() throws Exception {
        HistoryServer server = HistoryServer.start();
        Map<String, String> cover = new HashMap<>();
        cover.put("title", "Show");
        cover.put("second_title", "Season 2");
        cover.put("new_pic_hz", "https://cdn.example/pic/cover1/hz");
        cover.put("new_pic_vt", "https://cdn.example/pic/cover1/vt");
        // Cover info for cover1, read back through the record's second title and picture URLs.
        server.putCover("cover1", cover);
        server.putVideo("clip9", "Clip nine", "https://cdn.example/pic/clip9.jpg");
        wifiConnected();
        storedAccount("u1001");
        // Added after storedAccount and before startApp, so the first pull finds it.
        server.addRecord("u1001", "coverOld", "vidOld", (int) (System.currentTimeMillis() / 1000) - 500, "30");
        startApp();
        // the history's start ends with its first pull (the cloud's list replaces the local one)
        waitFor("the first pull", () -> HistoryManager.getInstance().getRecord("coverOld", "vidOld") != null);

        // Positions in ms become whole seconds in v_time: 1000 gives "1".
        posSync("cover1", "vid1", 1000);
        // An empty cid makes a record keyed by the video alone, filled from the video info instead
        // of cover info.
        posSync("", "clip9", 2000);

        VideoInfo record = HistoryManager.getInstance().getRecord("cover1", "vid1");
        assertEquals("1", record.v_time);
        waitFor("the cover info", () -> "Season 2".equals(record.c_second_title));
        // The stored URLs are the cover's new_pic_hz and new_pic_vt paths with /408 and /260 in
        // place of /hz and /vt.
        assertEquals("https://cdn.example/pic/cover1/408", record.c_pic_url);
        assertEquals("https://cdn.example/pic/cover1/260", record.c_pic3_url);
        VideoInfo clip = HistoryManager.getInstance().getRecord("", "clip9");
        waitFor("the episode info", () -> "Clip nine".equals(clip.v_title));
        assertEquals("https://cdn.example/pic/clip9.jpg", clip.c_pic_url);
        // Two messages are not enough for an upload, so the cloud has no cover1 key yet.
        assertFalse(server.recordKeys("u1001").contains("c:cover1"));

        // every 61st progress message is uploaded at once: here the one at 60 s
        for (int pos = 2000; pos <= 60000; pos += 1000) {
            // The loop sends 59 messages, 2 s through 60 s; with the two sent before, the one at
            // 60 s is the 61st.
            posSync("cover1", "vid1", pos);
        }
        waitFor("the upload", () -> server.recordKeys("u1001").contains("c:cover1"));
        // strTime holds whole seconds, so the upload at 60000 ms shows as 60.
        assertEquals("60", server.record("u1001", "c:cover1").optString("strTime"));
    }
}
