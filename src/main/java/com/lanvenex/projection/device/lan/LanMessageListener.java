/*
 * Sends reply messages from the TransportClient to LanProjectionClient's player listener, choosing
 * the handler by the command name in the message head. Along the way it updates the client's
 * shared videoInfo and the PlayData volume. Messages that reach the end are also handed to the
 * client's error listener, with or without an error. Messages with no head or command, or that
 * arrived with an error, skip the dispatch but still reach that listener.
 */
package com.lanvenex.projection.device.lan;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.Volume;
import com.lanvenex.projection.play.PlayTracker;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;
import com.lanvenex.transmissionsdk.api.model.TransmissionException;

class LanMessageListener implements TransportClient.OnMessageListener {
    final LanProjectionClient client;

    LanMessageListener(LanProjectionClient lanClient) {
        this.client = lanClient;
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient.OnMessageListener
    public void onMessage(DeviceInfo deviceInfo, TmReplyMessage tmReplyMessage, TransmissionException e) {
        // tmReplyMessage must not be null, because it is read here before any check.
        MyLog.info(LanProjectionClient.TAG, "onMessage:" + tmReplyMessage.toString());
        if (!(tmReplyMessage.head == null || TextUtils.isEmpty(tmReplyMessage.head.cmd))) {
            String cmd = tmReplyMessage.head.cmd;
            if (e == null) {
                if (cmd.equals("play_control")) {
                    // Each branch returns when no player listener is set, and that early return
                    // also skips the forward to the error listener at the end.
                    if (this.client.eventListener == null) {
                        return;
                    }
                    // The parse updates the existing videoInfo in place, or creates one, so fields
                    // missing from this body may keep earlier values. The status reported is the
                    // body's "state".
                    this.client.videoInfo = ProjectionParser.parseVideoInfo(tmReplyMessage.body, this.client.videoInfo);
                    MyLog.info(LanProjectionClient.TAG, "CMD_PLAY_CONTROL:" + this.client.videoInfo.toString());
                    this.client.eventListener.onVideoChanged(this.client.videoInfo.status, this.client.videoInfo);
                    // Tracking starts again on every play_control message, with the same listener.
                    PlayTracker.startTracking(this.client.videoInfo, this.client.eventListener);
                } else if (cmd.equals("volume")) {
                    if (this.client.eventListener == null) {
                        return;
                    }
                    // The parsed volume is stored in the PlayData singleton as well as reported.
                    Volume parseVolume = ProjectionParser.parseVolume(tmReplyMessage.body);
                    PlayData.getInstance().setVolume(parseVolume);
                    MyLog.info(LanProjectionClient.TAG, "CMD_VOLUME:" + parseVolume.toString());
                    this.client.eventListener.onVolumeChanged(parseVolume);
                } else if (cmd.equals("pos_sync")) {
                    if (this.client.eventListener == null) {
                        return;
                    }
                    this.client.videoInfo = ProjectionParser.parseVideoInfo(tmReplyMessage.body, this.client.videoInfo);
                    MyLog.info(LanProjectionClient.TAG, "CMD_SYNC_POS:" + this.client.videoInfo.toString());
                    // A position sync is always reported as "play". A second "switch_def" event
                    // follows whenever clarity is set, which parseVideoInfo does unless it stopped
                    // early on an exception.
                    this.client.eventListener.onVideoChanged("play", this.client.videoInfo);
                    if (this.client.videoInfo.clarity != null) {
                        this.client.eventListener.onVideoChanged("switch_def", this.client.videoInfo);
                    }
                } else if (cmd.equals("setting")) {
                    if (this.client.eventListener == null) {
                        return;
                    }
                    try {
                        MyLog.info(LanProjectionClient.TAG, "CMD_SETTING:" + tmReplyMessage.body);
                        // The body must hold a string "item" and an object "value". The branches
                        // below need "value" for key_cmd, "item" and "value" for sync, and "sn"
                        // and "extra" for device_update. A missing key throws, and the exception
                        // is logged and the event dropped.
                        this.client.eventListener.onProgress(tmReplyMessage.body.getString("item"), tmReplyMessage.body.getJSONObject("value").toString());
                    } catch (Exception ex) {
                        MyLog.info(LanProjectionClient.TAG, "exception: " + ex.getMessage());
                    }
                } else if (cmd.equals("key_cmd")) {
                    if (this.client.eventListener == null) {
                        return;
                    }
                    try {
                        MyLog.info(LanProjectionClient.TAG, "CMD_KEY_EVENT:" + tmReplyMessage.body);
                        this.client.eventListener.onStateChanged(tmReplyMessage.body.getString("value"));
                    } catch (Exception ex) {
                        MyLog.info(LanProjectionClient.TAG, "exception: " + ex.getMessage());
                    }
                } else if (cmd.equals("sync")) {
                    if (this.client.eventListener == null) {
                        return;
                    }
                    try {
                        MyLog.info(LanProjectionClient.TAG, "CMD_SYNC:" + tmReplyMessage.body);
                        this.client.eventListener.onStatus(tmReplyMessage.body.getString("item"), tmReplyMessage.body.getJSONObject("value").toString());
                    } catch (Exception ex) {
                        MyLog.info(LanProjectionClient.TAG, "exception: " + ex.getMessage());
                    }
                } else if (cmd.equals("device_update")) {
                    if (this.client.eventListener == null) {
                        return;
                    }
                    try {
                        MyLog.info(LanProjectionClient.TAG, "CMD_DEVICE_UPDATE:" + tmReplyMessage.body);
                        this.client.eventListener.onCommand(tmReplyMessage.body.getString("sn"), tmReplyMessage.body.getString("extra"));
                    } catch (Exception ex) {
                        MyLog.info(LanProjectionClient.TAG, "exception: " + ex.getMessage());
                    }
                }
            }
        }
        // A callback named for failures receives every message that gets this far. The exception
        // is null when the message had no error.
        if (this.client.messageCallback != null) {
            MyLog.info(LanProjectionClient.TAG, "send onMessage:" + tmReplyMessage.toString());
            this.client.messageCallback.onTransmissionFailed(this.client.device, tmReplyMessage, e != null
                    ? new com.lanvenex.common.TransmissionException(e.getErrCode(), e.getMessage()) : null);
        }
    }
}
