/*
 * Routes status messages from the socket channel to one PlayerListener, based on the message's
 * statusType. Video and clarity updates are sent to onVideoChanged. Volume is stored in PlayData
 * and then reported. A direct message holds a JSON string whose head.cmd picks a listener callback
 * and whose body supplies the arguments. setListener replaces the single listener. While it is
 * null, every branch skips its callback, but a volume update still reaches PlayData.
 */
package com.lanvenex.projection.manager;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.convert.ModelConverter;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.common.entity.ClarityInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.wan.websocket.body.response.MsgRes;

import org.json.JSONObject;

public class WanDataManager {

    private PlayerListener listener;

    public static WanDataManager getInstance() {
        return DataManagerHolder.instance;
    }

    private WanDataManager() {
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void processMsg(MsgRes res) {
        // Any statusType outside the four handled values matches no branch, so the message is
        // ignored without logging.
        if (res == null || res.msg == null || TextUtils.isEmpty(res.msg.statusType)) {
            MyLog.info("WanDataManager", "processMsg: empty data");
            return;
        }
        // Status video update video info
        if (res.msg.statusType.equals("video")) {
            if (listener != null && res.msg.video != null) {
                // If mapStatus returns null or an empty string, the update is not forwarded.
                String status = ModelConverter.mapStatus(res.msg.video.status);
                if (!TextUtils.isEmpty(status)) {
                    MyLog.info("WanDataManager", "onPlayChange:" + status);
                    listener.onVideoChanged(status, res.msg.video);
                }
            }
        } else if (res.msg.statusType.equals("volume")) { // Status volume update volume
            // The volume is stored before the listener check, so PlayData stays current without a
            // listener. The listener receives the value read back from PlayData, not the raw
            // field.
            PlayData.getInstance().setVolume(res.msg.volume);
            if (listener != null) {
                MyLog.info("WanDataManager", "onVolumeChanged");
                listener.onVolumeChanged(PlayData.getInstance().getVolume());
            }
        } else if (res.msg.statusType.equals("clarity")) { // Status clarity update clarity
            if (listener != null) {
                ClarityInfo clarityInfo = res.msg.clarity;
                // Builds a new VideoInfo that carries only clarity and clarityList. It is reported
                // under the fixed status "play", and its other fields keep their defaults.
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.clarity = clarityInfo;
                videoInfo.clarityList = res.msg.clarityList;

                MyLog.info("WanDataManager", "onPlayChange");
                listener.onVideoChanged("play", videoInfo);
            }
        } else if (res.msg.statusType.equals("msg")) { // Status msg
            MyLog.info("WanDataManager", "OPE_TYPE_DIRECT_MSG: " + res.msg.directMsg);
            if (TextUtils.isEmpty(res.msg.directMsg)) {
                MyLog.info("WanDataManager", "directMsg null");
                return;
            }

            if (listener != null) {
                try {
                    JSONObject object = new JSONObject(res.msg.directMsg);
                    // If the head object is missing, execution moves to the catch block below,
                    // where the message is only logged.
                    JSONObject subObject = object.optJSONObject("head");
                    // optString returns "" when cmd is absent, and "" matches none of the
                    // branches, so nothing is called.
                    String cmd = subObject.optString("cmd");
                    JSONObject body = object.optJSONObject("body");
                    // An empty body makes every lookup below return "" or null instead of failing.
                    // For example, {"head":{"cmd":"key_cmd"}} calls onStateChanged("").
                    if (body == null) {
                        body = new JSONObject();
                    }
                    // Both volume and setting reach onProgress with the item name. The value's
                    // JSON text is passed, or null when value is missing or is not a JSON object.
                    if (cmd.equals("volume")) {
                        String item = body.optString("item");
                        JSONObject value = body.optJSONObject("value");
                        listener.onProgress(item, value != null ? value.toString() : null);

                    } else if (cmd.equals("setting")) {
                        String item = body.optString("item");
                        JSONObject value = body.optJSONObject("value");
                        listener.onProgress(item, value != null ? value.toString() : null);

                    } else if (cmd.equals("key_cmd")) {
                        String value = body.optString("value");
                        listener.onStateChanged(value);
                    } else if (cmd.equals("sync")) {
                        String item = body.optString("item");
                        JSONObject value = body.optJSONObject("value");
                        // sync uses the same item and value shape but goes to onStatus.
                        listener.onStatus(item, value != null ? value.toString() : null);
                    } else if (cmd.equals("device_update")) {
                        String sn = body.optString("sn");
                        String extra = body.optString("extra");
                        // sn and extra are passed as "" when they are absent from the body.
                        listener.onCommand(sn, extra);
                    }
                } catch (Exception e) {
                    // Parse errors and any runtime exception thrown by a listener callback end
                    // here. They are logged and not rethrown.
                    MyLog.info("WanDataManager", "JsonException : " + e.getMessage());
                }

            }
        }

    }


    private static class DataManagerHolder {
        /**
         * Built when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        protected static final WanDataManager instance = new WanDataManager();

    }
}
