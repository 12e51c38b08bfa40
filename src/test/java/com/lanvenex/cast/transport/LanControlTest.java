/*
 * Calls RemoteControl methods through LanCast against a TvDevice and checks both what the TV
 * records for each message type and what the phone reports through getTVStatus and
 * ReceiveTVMsgEvent. The static connection is made lazily in the first @Before and reused, and the
 * TV is closed after the class. Because method order is not fixed, checks read the last entry of
 * each received list, or count events before acting, so messages from other tests do not affect
 * them.
 */
package com.lanvenex.cast.transport;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.TvDevice;

/**
 * The page's remote control of a connected TV: messages out, the TV's answers back into the cached
 * TV status. The connection is made once and shared by the methods.
 */
@RunWith(RobolectricTestRunner.class)
public class LanControlTest {
    private static TvDevice tv;
    private static LanCast phone;

    @Before
    public void connected() throws Exception {
        // The null check makes start and connect happen once per class rather than once per test.
        if (phone == null) {
            tv = TvDevice.start("Living room");
            phone = LanCast.start();
            phone.connect(tv);
        }
    }

    @AfterClass
    public static void stop() {
        tv.close();
    }

    @Test
    public void sendPhoneMsgReachesTheTvAsItsMessage() throws Exception {
        // Page actions arrive at the TV under other names: play_status becomes play_control with
        // "state", cur_pos becomes seek_to with "pos", and volume becomes volume with "cell".
        phone.call("RemoteControl", "sendPhoneMsg", action("play_status", new JSONObject().put("status", "play")));
        phone.call("RemoteControl", "sendPhoneMsg", action("cur_pos", new JSONObject().put("pos", 0)));
        phone.call("RemoteControl", "sendPhoneMsg", action("volume", new JSONObject().put("value", 55)));

        // The wait is only for the volume message, the last one sent, before the earlier two are
        // read.
        LanCast.await("the three messages at the TV", () -> tv.received("volume").toString().contains("\"cell\":55"));
        List<JSONObject> control = tv.received("play_control");
        assertEquals("play", control.get(control.size() - 1).getJSONObject("body").getString("state"));
        List<JSONObject> seek = tv.received("seek_to");
        assertEquals(0, seek.get(seek.size() - 1).getJSONObject("body").getInt("pos"));
        List<JSONObject> volume = tv.received("volume");
        assertEquals(55, volume.get(volume.size() - 1).getJSONObject("body").getInt("cell"));
    }

    @Test
    public void tvStatusReplyUpdatesTvStatusAndThePage() throws Exception {
        // Counting events first means the later wait needs an event newer than any from earlier
        // tests.
        int events = phone.events("ReceiveTVMsgEvent").size();
        HippyMap cast = phone.call("RemoteControl", "startCast", new JSONObject().put("vid", "v42").put("cid", "c7")
                .put("vid_title", "Episode 42").put("pos", 300));
        assertEquals(0, cast.get("code"));

        // BooleanSupplier cannot throw checked exceptions, so a failing call is rethrown as
        // IllegalStateException.
        LanCast.await("the TV's play status in getTVStatus", () -> {
            try {
                return "v42".equals(video(phone.call("RemoteControl", "getTVStatus", null)).get("vid"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        HippyMap player = (HippyMap) phone.call("RemoteControl", "getTVStatus", null).get("player_status");
        assertEquals("play", player.get("status"));
        HippyMap video = (HippyMap) player.get("video_info");
        // The position sent as the int 300 comes back as a long, and max_pos is the duration the
        // TV reports.
        assertEquals(300L, video.get("cur_pos"));
        assertEquals(tv.duration, video.get("max_pos"));
        assertEquals("v42", tv.received("cast_play").get(0).getJSONObject("body").getJSONObject("videoInfo").getString("vid"));
        // the status is stored before the page is told of it
        LanCast.await("ReceiveTVMsgEvent", () -> phone.events("ReceiveTVMsgEvent").size() > events);
        List<JSONObject> sent = phone.events("ReceiveTVMsgEvent");
        JSONObject told = sent.get(sent.size() - 1).getJSONObject("player_status");
        assertEquals("v42", told.getJSONObject("video_info").getString("vid"));
        assertEquals("play", told.getString("status"));
    }

    @Test
    public void stopCastEndsPlayOnTheTv() throws Exception {
        phone.call("RemoteControl", "stopCast", null);

        // status() is polled until the TV's stop is reflected; after that, is_play must be 0.
        LanCast.await("the TV stopped", () -> status().get("status").equals("stop"));
        List<JSONObject> control = tv.received("play_control");
        assertEquals("stop", control.get(control.size() - 1).getJSONObject("body").getString("state"));
        assertEquals(0, status().get("is_play"));
    }

    @Test
    public void subscribedCommandsGoToTheTvAndItsAnswersToThePage() throws Exception {
        // Once subscribed, a danmu action reaches the TV as a "setting" message with item danmu
        // and the action's params, and the TV's answer comes back to the page as an event with cmd
        // danmu.
        phone.call("RemoteControl", "subscribeCmd", new JSONObject().put("cmd", "danmu"));
        phone.call("RemoteControl", "sendPhoneMsg", action("danmu", new JSONObject().put("on", 1)));

        LanCast.await("the page told", () -> phone.events("ReceiveTVMsgEvent").toString().contains("danmu"));
        JSONObject setting = tv.received("setting").get(0).getJSONObject("body");
        assertEquals("danmu", setting.getString("item"));
        assertEquals(1, setting.getJSONObject("params").getInt("on"));
        List<JSONObject> events = phone.events("ReceiveTVMsgEvent");
        JSONObject told = events.get(events.size() - 1);
        assertEquals("danmu", told.getString("cmd"));
        assertEquals(1, told.getJSONObject("params").getInt("on"));

        phone.call("RemoteControl", "unsubscribeCmd", new JSONObject().put("cmd", "danmu"));
        phone.call("RemoteControl", "sendPhoneMsg", action("danmu", new JSONObject().put("on", 0)));
        // The volume message, sent after the unsubscribed danmu, marks when the earlier send has
        // been handled; the setting count must then still be 1.
        phone.call("RemoteControl", "sendPhoneMsg", action("volume", new JSONObject().put("value", 7)));
        LanCast.await("the volume after it", () -> tv.received("volume").toString().contains("\"cell\":7"));
        assertEquals(1, tv.received("setting").size());
    }

    /**
     * Returns only the player_status part of getTVStatus, wrapping call errors so it can be used
     * inside await.
     */
    private static HippyMap status() {
        try {
            return (HippyMap) phone.call("RemoteControl", "getTVStatus", null).get("player_status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike status(), this takes the whole getTVStatus result and reads player_status.video_info
     * from it.
     */
    private static HippyMap video(HippyMap status) {
        return (HippyMap) ((HippyMap) status.get("player_status")).get("video_info");
    }

    /**
     * Builds the sendPhoneMsg argument {"action": action, "params": params}.
     */
    private static JSONObject action(String action, JSONObject params) throws Exception {
        return new JSONObject().put("action", action).put("params", params);
    }
}
