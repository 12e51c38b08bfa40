/*
 * Singleton front end for casting a video: the app calls init2, searches for devices, connects,
 * then plays. connect builds a TransmissionController for the chosen device and attaches the
 * shared ConnectListener and DefaultMessageListener, which call back into the package-private
 * state here. play reports the request and may first fetch an openid through OpenIdCallback.
 * startPlayback then plays at once, connects and plays, or connects and leaves play to
 * ConnectListener. search checks the context set by init2, and play reads phoneInfo without a null
 * check, so init2 must come first.
 */
package com.lanvenex.projection.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.aiagent.base.context.AgentInitializer;
import com.lanvenex.common.Logger;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.device.DeviceClientFactory;
import com.lanvenex.projection.device.DeviceManager;
import com.lanvenex.projection.dlna.DlnaDeviceManager;
import com.lanvenex.projection.play.DlnaManager;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.b.transport.TransmissionController;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.body.request.UinToOpenidReq;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;
import com.lanvenex.tencent.volley.VolleyLog;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.HashMap;
import java.util.Map;

public class ProjectionHelper {
    private String appKey;
    /**
     * Transport for the current device; it is replaced on each connect and is null until the first
     * one.
     */
    TransmissionController playerManager;
    /**
     * Created lazily by search for type 2 or 4 and reused by later searches.
     */
    private DlnaManager secondSearcher;
    /**
     * Created lazily by search for type 1 or 4 and reused by later searches.
     */
    private DlnaManager firstSearcher;
    private Context context;
    PhoneInfo phoneInfo;
    /**
     * Last value passed to search; only 1, 2 and 4 start a scan.
     */
    private int searchType;
    private DeviceScanListener searchCallback;
    private PlayerListener playerListener;
    TransmissionErrorListener messageListener;
    DeviceConnectionListener connectionListener;
    /**
     * Device from the latest connect or WLAN switch; play and the listeners read it for report
     * fields.
     */
    DeviceWrapper device;
    /**
     * Video from the latest play call, which startPlayback and StartPlayTask play again.
     */
    VideoInfo videoInfo;
    /**
     * Set by startPlayback for link types 1 and 3; ConnectListener consumes it on success and
     * clears it on failure or disconnect.
     */
    boolean playAfterConnect=false;
    /**
     * Each callback is a single instance, reused by every transport that connect creates.
     */
    private DeviceConnectionListener connectCallback = new ConnectListener(this);
    private TransmissionErrorListener messageCallback = new DefaultMessageListener(this);

    /**
     * The holder class loads on the first getInstance call, so the instance is built lazily and
     * only once, under JVM class-initialisation locking.
     */
    private static class SingletonHolder {
        static final ProjectionHelper INSTANCE = new ProjectionHelper();
    }

    private ProjectionHelper() {
        // Sends Volley's logging to MyLog through VolleyLogAdapter.
        VolleyLog.a(new VolleyLogAdapter(this), true);
    }

    public static ProjectionHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called by play and by OpenIdCallback once any openid step is done; without a prior connect
     * it only logs an error.
     */
    final void startPlayback() {
        if (playerManager == null) {
            MyLog.error("ProjectionHelp", "playerManager is null");
        } else if (playerManager.isConnected()) {
            MyLog.info("ProjectionHelp", "start directly");
            playerManager.play(videoInfo);
        } else {
            MyLog.info("ProjectionHelp", "start first connect");
            // For link types 1 and 3 playback starts once the connection is reported
            if (device.getLinkType() == 1 || device.getLinkType() == 3) {
                playAfterConnect = true;
                playerManager.connect2(device);
                return;
            }
            // For other link types, play is sent right after connect2 returns, without waiting for
            // onConnectResult.
            playAfterConnect = false;
            playerManager.connect2(device);
            playerManager.play(videoInfo);
        }

    }

    /**
     * Reads from the transport rather than from videoInfo, so it returns null before the first
     * connect.
     */
    public VideoInfo getCurrentVideoInfo() {
        if (playerManager == null) {
            MyLog.error("ProjectionHelp", "playerManager is null");
            return null;
        }
        return playerManager.getVideoInfo();
    }

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Rewraps the current device with constructor values 1 and 2 around the same underlying device
     * and reconnects through connect; the argument is used only for the log line. With no device
     * it returns false and the caller reports the failure itself.
     */
    final boolean switchToWlan(DeviceWrapper deviceWrapper) {
        MyLog.info("ProjectionHelp", "switchToWlan " + deviceWrapper.getName() + ":" + deviceWrapper.getLinkType());
        if (device != null) {
            device = new DeviceWrapper(1, 2, device.getDevice());
            connect(device);
            return true;
        }
        return false;
    }

    public void setLogCallback(Logger logCallback) {
        MyLog.setLogger(logCallback);
    }

    /**
     * Receives results that ConnectListener forwards after its own reporting and retry handling.
     */
    public void setConnectionListener(DeviceConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setSearchCallback(DeviceScanListener searchCallback) {
        this.searchCallback = searchCallback;
    }

    /**
     * Receives the failures that DefaultMessageListener does not handle with a WLAN retry.
     */
    public void setMessageListener(TransmissionErrorListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Stored so that each later connect passes it to the new transport, and applied now to any
     * existing one.
     */
    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        if (playerManager != null) {
            playerManager.setPlayerListener(playerListener);
        }
    }

    /**
     * phoneInfo must be non-null here because its guid is read; context must be non-null too, as
     * it is dereferenced.
     */
    public synchronized void init2(String appKey, Context context, PhoneInfo phoneInfo)
    {
        MyLog.info("ProjectionHelp", "appkey:" + appKey);
        this.appKey = appKey;
        this.context = context;
        this.phoneInfo = phoneInfo;
        AgentInitializer.init(context.getApplicationContext());
        PlayData.getInstance().setPhoneInfo(phoneInfo);
        RDSDKMgr.getInstance().init(context, phoneInfo.guid);

    }

    /**
     * Does nothing unless uin and skey are both present; the result arrives in OpenIdCallback,
     * which starts playback when start is true. play calls this only when both are present, so the
     * playback it defers is never dropped by this early return.
     */
    public void requestOpenId(boolean start) {
        if (phoneInfo == null || phoneInfo.user == null || TextUtils.isEmpty(phoneInfo.user.uin) || TextUtils.isEmpty(phoneInfo.user.skey)) {
            MyLog.info("ProjectionHelp", "phone info uin or skey is null");
            return;
        }
        MyLog.info("ProjectionHelp", "requestOpenId:" + phoneInfo.toString());
        UinToOpenidReq uinToOpenidReq = new UinToOpenidReq();
        uinToOpenidReq.type = "uin_to_openid";
        uinToOpenidReq.scene = "";
        uinToOpenidReq.appid = phoneInfo.user.appid;
        uinToOpenidReq.uin = phoneInfo.user.uin;
        uinToOpenidReq.skey = phoneInfo.user.skey;
        HttpsHelper.sendUinToOpenidRequest(new Gson().toJson(uinToOpenidReq), new OpenIdCallback(this, start));
    }

    /**
     * Type 1 uses DeviceManager, type 2 uses DlnaDeviceManager and type 4 uses both; any other
     * value starts nothing but is still stored.
     */
    public void search(int i) {
        if (context == null) {
            MyLog.info("ProjectionHelp", "search fail,can't init");
            return;
        }
        MyLog.info("ProjectionHelp", "search:" + i);
        searchType = i;
        if (searchType == 1) {
            if (firstSearcher == null) {
                firstSearcher = new DeviceManager(context);
            }
            // Each search hands the current callback to its searcher, so a later
            // setSearchCallback reaches it.
            firstSearcher.setScanListener(searchCallback);
            firstSearcher.startSearch();
        } else if (searchType == 2) {
            if (secondSearcher == null) {
                secondSearcher = new DlnaDeviceManager(context);
            }
            secondSearcher.setScanListener(searchCallback);
            secondSearcher.startSearch();
        } else if (searchType == 4) {
            if (firstSearcher == null) {
                firstSearcher = new DeviceManager(context);
            }
            if (secondSearcher == null) {
                secondSearcher = new DlnaDeviceManager(context);
            }
            firstSearcher.setScanListener(searchCallback);
            secondSearcher.setScanListener(searchCallback);
            firstSearcher.startSearch();
            secondSearcher.startSearch();
        }

    }

    /**
     * Each call replaces playerManager with a new client from DeviceClientFactory, and the result
     * comes back through connectCallback.
     */
    public void connect(DeviceWrapper deviceWrapper) {
        if (deviceWrapper == null) {
            MyLog.error("ProjectionHelp", "connect fail,info is empty");
            return;
        }
        MyLog.info("ProjectionHelp", "connect " + deviceWrapper.getName() + ":" + deviceWrapper.getLinkType());
        device = deviceWrapper;
        PlayData.getInstance().setDevice(deviceWrapper);
        Map<String, String> hashMap = new HashMap<>();
        if (device != null) {
            hashMap.put("tvguid", device.getId() != null ? device.getId() : "");
            hashMap.put("name", device.getName() != null ? device.getName() : "");
            hashMap.put("type", String.valueOf(device.getLinkType()));
        }
        TMReport.onMtaReport("t_projection_start_connect", hashMap);
        // Listeners are attached before connect2, so any result that connect2 reports reaches
        // them.
        playerManager = DeviceClientFactory.getClient(deviceWrapper);
        playerManager.setErrorListener(messageCallback);
        playerManager.setPlayerListener(playerListener);
        playerManager.setConnectionListener(connectCallback);
        playerManager.connect2(deviceWrapper);
    }

    /**
     * Example: for a user with uin and skey but no openid, play calls requestOpenId(true) and
     * returns; OpenIdCallback then calls startPlayback, which plays the videoInfo stored here.
     */
    public void play(VideoInfo videoInfo) {
        if (videoInfo == null) {
            MyLog.error("ProjectionHelp", "start fail,can' find info");
            return;
        }
        // Stored before any deferral, so the openid callback and StartPlayTask play this same
        // video.
        this.videoInfo = videoInfo;
        Map<String, String> hashMap = new HashMap<>();
        String str = "";
        hashMap.put("vid", videoInfo.vid == null ? str : videoInfo.vid);
        hashMap.put("cid", videoInfo.cid == null ? str : videoInfo.cid);
        hashMap.put("pid", videoInfo.pid == null ? str : videoInfo.pid);
        hashMap.put("url", videoInfo.url == null ? str : videoInfo.url);
        if (device != null) {
            hashMap.put("tvguid", device.getId() != null ? device.getId() : str);
            hashMap.put("name", device.getName() != null ? device.getName() : str);
            hashMap.put("type", String.valueOf(device.getLinkType()));
        }
        TMReport.onMtaReport("t_projection_start_play", hashMap);
        // Missing openid or token with a uin and skey present defers playback to the openid callback;
        // without them play goes ahead unauthenticated.
        if (phoneInfo.user != null && (TextUtils.isEmpty(phoneInfo.user.openid) || TextUtils.isEmpty(phoneInfo.user.accessToken))) {
            if (!TextUtils.isEmpty(phoneInfo.user.skey) && !TextUtils.isEmpty(phoneInfo.user.uin)) {
                MyLog.info("ProjectionHelp", "requestOpenId true");
                requestOpenId(true);
                return;
            }
        }
        startPlayback();
    }
}
