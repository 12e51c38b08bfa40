/*
 * Checks one full cast over the internet, from connect through play to the reports that come back.
 * The phone's user is filled in, the helper connects to a TV that is already online, and play is
 * sent once the server holds the phone's channel. The test then checks the video the TV received
 * and waits for the TV's state to reach Recorder and the server's stats. Last, the channel is
 * stopped and restarted, and a connectivity broadcast must bring it back while Robolectric's clock
 * stands still. Every wait polls with a 10 s limit.
 */
package com.lanvenex.projection.wan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.lanvenex.cast.Waits;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.UserDetailInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.CastServer;
import stubserver.ChannelTv;

/**
 * Casting over the internet: the uin is exchanged for an openid, play is pushed through the cast
 * server stand-in to the TV stand-in, the TV's state comes back over the channel and the phone
 * reports it to the server; a network change brings a dropped channel back at once.
 */
@RunWith(RobolectricTestRunner.class)
public class WanPlayerManagerTest {

    @Test
    public void playOverTheInternetReachesTheTvAndItsStateReportReachesTheServer() throws Exception {
        CastServer server = CastServer.get();
        // online() is chained on the constructor, so tv is already online before the phone
        // connects, and its guid and name are reused for the DeviceInfo below.
        ChannelTv tv = new ChannelTv("tv-den", "Den", "hotspot", "192.168.43.9", 105).online();
        Application app = RuntimeEnvironment.getApplication();
        // the system's sticky connectivity broadcast of a phone on a network
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Initialisation runs before any ProjectionHelper call, in the same order the websocket
        // tests use.
        InitManager.getInstance().initPermission(app);
        ProjectionHelper helper = ProjectionHelper.getInstance();
        PhoneInfo phone = helper.getPhoneInfo();
        // The user is set on the helper's own PhoneInfo, so later messages carry it; openid and
        // access_token are not set here and are checked later.
        phone.user = new UserDetailInfo();
        phone.user.type = "qq";
        phone.user.uin = "20001";
        phone.user.skey = "skey-20001";
        phone.user.appid = "app-cast";
        // The list allows appends from callback threads while the waits below read it.
        List<String> changes = new CopyOnWriteArrayList<>();
        helper.setPlayerListener(new Recorder(changes));
        DeviceInfo info = new DeviceInfo();
        info.guid = tv.guid;
        info.name = tv.name;

        // The wrapper carries only the TV's guid and name from info.
        helper.connect(new DeviceWrapper(1, 2, info));
        // connect returns before the bind, so play is only sent once the server holds a channel
        // under this phone's guid.
        waitFor(() -> server.channel(phone.guid) != null);
        VideoInfo video = new VideoInfo();
        video.cid = "cid-7";
        video.vid = "vid-7";
        video.vidTitle = "Episode 7";
        helper.play(video);

        waitFor(() -> tv.video != null);
        // The TV receives the video as JSON: VideoInfo.vid arrives as vid and vidTitle as
        // vid_title.
        assertEquals("vid-7", tv.video.getString("vid"));
        assertEquals("Episode 7", tv.video.getString("vid_title"));
        // play waited for the openid the server issued for the uin, and carried it
        JSONObject user = server.pushes.get(server.pushes.size() - 1).getJSONObject("phone").getJSONObject("user");
        assertTrue(user.getString("openid").startsWith("openid-") && !user.getString("access_token").isEmpty());
        // the TV's state reaches the phone's player listener, and the phone's report the server
        waitFor(() -> changes.contains("play vid-7"));
        // The stat must be a video report with seq 1 that names this TV's guid under tv.
        waitFor(() -> server.stats.stream().anyMatch(s -> "video".equals(s.optString("report_op"))
                && s.optLong("seq") == 1 && tv.guid.equals(s.optJSONObject("tv").optString("guid"))));

        // the channel drops and the network comes back: the phone reconnects at once, before the
        // backoff delay is up
        server.stopChannel();
        // The test waits until the client sees the drop, so the broadcast below meets a channel
        // that is down rather than one still up.
        waitFor(() -> !connected());
        server.startChannel();
        // Robolectric's clock only moves when a test moves it.
        long before = SystemClock.uptimeMillis();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.channel(phone.guid) != null);
        // Equal readings mean no delay on Robolectric's clock had to pass, so the broadcast, not
        // the backoff timer, brought the channel back.
        assertEquals(before, SystemClock.uptimeMillis());
    }

    private static boolean connected() {
        // Asks the websocket client singleton whether its channel is up.
        return com.lanvenex.projection.websocket.WebsocketClientManager.getInstance().isConnected();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition at most 10000 ms.
        Waits.waitFor(condition, 10000);
    }

    /** The page's side of the player events: notes each video change as "action vid". */
    private static final class Recorder implements PlayerListener {
        private final List<String> changes;

        Recorder(List<String> changes) {
            this.changes = changes;
        }

        @Override
        public void onVideoChanged(String action, VideoInfo videoInfo) {
            // A null VideoInfo is noted as "action null"; the other callbacks record nothing.
            changes.add(action + " " + (videoInfo == null ? null : videoInfo.vid));
        }

        @Override
        public void onCommand(String action, String data) {
        }

        @Override
        public void onProgress(String type, String value) {
        }

        @Override
        public void onStatus(String status, String data) {
        }

        @Override
        public void onStateChanged(String status) {
        }

        @Override
        public void onVolumeChanged(Volume volume) {
        }
    }
}
