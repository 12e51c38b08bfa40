/*
 * Drives a projection session to a LAN device through the shared TransportClient singleton.
 * Calling setConnectionListener and setErrorListener registers ConnectListener and
 * LanMessageListener with the transport. Those listeners then write the package-visible fields
 * connected and videoInfo, and call the listeners stored here. connect2 must run before play or
 * onConnected, because sending reads the device it stores.
 */
package com.lanvenex.projection.device.lan;

import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.b.transport.TransmissionController;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastConnectMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionUserInfo;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionVideoInfo;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;

public class LanProjectionClient implements TransmissionController {
    static final String TAG = "QQLiveLANPlayerManager";
    /**
     * Set only by connect2. sendMessage reads it with no null check, so it must be set before any
     * send.
     */
    DeviceWrapper device;
    private TransportClient.OnConnectedListener connectListener = new ConnectListener(this);
    boolean connected = false;
    DeviceConnectionListener connectionListener = null;
    TransmissionErrorListener messageCallback;
    private TransportClient.OnMessageListener messageListener = new LanMessageListener(this);
    PlayerListener eventListener;
    /**
     * Shared with LanMessageListener, which merges playback updates from the device into it. play
     * replaces it with the caller's object.
     */
    VideoInfo videoInfo;

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public boolean isConnected() {
        return this.connected;
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public void connect2(DeviceWrapper deviceWrapper) {
        this.device = deviceWrapper;
        // The cast needs the wrapper to hold a DeviceInfo, which is true for every device that
        // DeviceClientFactory routes to this client.
        TransportClient.getInstance().connect((DeviceInfo) deviceWrapper.getDevice());
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public void setConnectionListener(DeviceConnectionListener deviceConnectionListener) {
        this.connectionListener = deviceConnectionListener;
        // The listener is registered again on every call, and connection events reach this client
        // only after that.
        TransportClient.getInstance().addConnectedListener(this.connectListener);
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public void setPlayerListener(PlayerListener playerListener) {
        this.eventListener = playerListener;
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public void play(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        CastPlayMessage castPlayMessage = new CastPlayMessage();
        castPlayMessage.videoInfo = new ProjectionVideoInfo();
        castPlayMessage.videoInfo.cid = videoInfo.cid;
        castPlayMessage.videoInfo.cid_title = videoInfo.cidTitle;
        castPlayMessage.videoInfo.vid = videoInfo.vid;
        castPlayMessage.videoInfo.vid_title = videoInfo.vidTitle;
        castPlayMessage.videoInfo.toushe = videoInfo.toushe;
        castPlayMessage.videoInfo.from_platform = videoInfo.fromPlatform;
        castPlayMessage.videoInfo.pid = videoInfo.pid;
        castPlayMessage.videoInfo.pid_title = videoInfo.pidTitle;
        // The one offset value fills all three position fields: pos, start_time and history_time.
        castPlayMessage.videoInfo.pos = videoInfo.offset;
        castPlayMessage.videoInfo.start_time = videoInfo.offset;
        castPlayMessage.videoInfo.history_time = videoInfo.offset;
        // Without phone info the message goes out with no userInfo. With phone info but no user,
        // only ph_guid is set. With a user, the fields not taken from it are sent as empty
        // strings.
        PhoneInfo phoneInfo = ProjectionHelper.getInstance().getPhoneInfo();
        if (phoneInfo != null) {
            castPlayMessage.userInfo = new ProjectionUserInfo();
            castPlayMessage.userInfo.ph_guid = phoneInfo.guid;
            if (phoneInfo.user != null) {
                castPlayMessage.userInfo.appid = phoneInfo.user.appid;
                castPlayMessage.userInfo.kt_login = "";
                castPlayMessage.userInfo.kt_license_account = "";
                castPlayMessage.userInfo.kt_nick_name = "";
                castPlayMessage.userInfo.kt_userid = "";
                castPlayMessage.userInfo.license_owner = "";
                castPlayMessage.userInfo.main_login = phoneInfo.user.type;
                castPlayMessage.userInfo.openid = phoneInfo.user.openid;
                castPlayMessage.userInfo.nick = phoneInfo.user.nick;
                castPlayMessage.userInfo.face = phoneInfo.user.avatar;
                castPlayMessage.userInfo.access_token = phoneInfo.user.accessToken;
                castPlayMessage.userInfo.vuserid = phoneInfo.user.vuserid;
                castPlayMessage.userInfo.vusession = phoneInfo.user.vusession;
                castPlayMessage.userInfo.oauth_consumer_key = "";
            }
        }
        sendMessage(castPlayMessage);
    }

    private void sendMessage(TmMessage tmMessage) {
        DeviceInfo deviceInfo = (DeviceInfo) this.device.getDevice();
        // When the wrapper holds no device object, nothing is sent. The error listener, if set, is
        // told instead, with a null device and a null message.
        if (deviceInfo != null) {
            TransportClient.getInstance().sendMessage(tmMessage, deviceInfo);
        } else if (this.messageCallback != null) {
            this.messageCallback.onTransmissionFailed(null, null, new TransmissionException("设备未连接"));
        }
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public void onConnected() {
        // Sends a CastConnectMessage to the stored device. Like play, it needs connect2 to have
        // run first.
        sendMessage(new CastConnectMessage());
    }

    @Override // com.lanvenex.projection.b.transport.TransmissionController
    public void setErrorListener(TransmissionErrorListener transmissionErrorListener) {
        this.messageCallback = transmissionErrorListener;
        TransportClient.getInstance().addOnMessageListener(this.messageListener);
    }
}
