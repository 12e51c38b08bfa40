/*
 * Drives casting to a TV over the wide-area path. It opens a websocket session to a chosen device,
 * sends playback commands as JSON over HTTPS, and forwards player callbacks to one registered
 * PlayerListener. connect2 must run before any session exists. ConnectionStateListener then
 * registers ConnectivityReceiver, which on regained connectivity either reconnects directly or
 * queues a ResetConnectionTask on a one-thread executor. The package-private fields device,
 * retryCount, retryDelay and the two flags are state shared with those helper classes, written
 * from broadcast and worker threads.
 */
package com.lanvenex.projection.wan.player;

import android.content.BroadcastReceiver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.b.transport.TransmissionController;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;
import com.lanvenex.projection.manager.WanDataManager;
import com.lanvenex.projection.play.PlayTracker;
import com.lanvenex.projection.websocket.WebsocketClientManager;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.IResponseCallback;
import com.lanvenex.projection.wan.https.body.request.ControlReq;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广域网投屏
 */
public class WanPlayerManager implements TransmissionController, PlayerListener {

    static final String TAG = "QQLiveWANPlayerManager";

    private PlayerListener listener;

    private VideoInfo videoInfo;

    /**
     * Set by connect2 and read by the receiver, the reset task and the response handler.
     */
    DeviceWrapper device;

    TransmissionErrorListener projectionHandler;

    WebsocketClientManager connectionManager;

    /**
     * One worker thread with a queue of two, so at most one reset runs, sleeping through its
     * delay, while two wait. The default abort policy makes further submissions throw
     * RejectedExecutionException.
     */
    ExecutorService executor = new ThreadPoolExecutor(1, 1, 60,
            TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2));

    /**
     * This is the number of reset events per round; when retryCount reaches it,
     * ConnectivityReceiver recomputes retryDelay and starts a new round.
     */
    static final int MAX_RETRY_COUNT = 5;

    /**
     * 以 ResetConnectionTask 为粒度
     */
    AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * 执行下一个reset任务之前，等待一段时间
     */
    volatile long retryDelay = 0l;

    /**
     * 重置重连等待时间的时间间隔，如果上次重连跟下次重连时间间隔小于配置项
     * 则加大重连等待时间。否则重置重连等待时间。
     */
    long lastResetTime = 0l;

    /**
     * 两次重连时间间隔配置项
     */
    private long[] resetIntervals = {90000l, 180000l, 600000l};

    /**
     * 重连等待时间配置项
     */
    private long[] retryDelays = {0l, 5000l, 60000l, 300000l};

    /**
     * Reconnects the websocket after waiting the delay fixed when the task was queued. It does so
     * only if the session is connected when the task starts and the phone guid is non-empty.
     */
    class ResetConnectionTask implements Runnable {

        private long delayMillis;

        ResetConnectionTask(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            // session已连接才会进入，否则丢弃这个reset任务
            // 这个判断不加锁
            if (isSessionConnected()) {
                try {
                    // Sleeps on the single executor thread, so queued resets wait behind this
                    // delay too; an interrupt is logged and abandons this reset.
                    Thread.sleep(delayMillis);
                    String guid = "";
                    PhoneInfo phoneInfo = PlayData.getInstance().getPhoneInfo();
                    if (phoneInfo != null) {
                        guid = phoneInfo.guid;
                    }
                    // An empty or missing guid, including a null PhoneInfo, ends the task with no
                    // reconnect.
                    if (TextUtils.isEmpty(guid)) {
                        return;
                    }
                    MyLog.info(TAG, "ResetConnectionRunable restart guid:" + guid);
                    connectionManager.addListener(null);
                    // The reconnect passes no state listener, so a reset never goes through
                    // ConnectionStateListener.
                    connectionManager.connect(device, null);
                } catch (InterruptedException e) {
                    MyLog.error(TAG, e.toString());
                }
            }
        }

    }

    /**
     * 首次连接成功时注册网络监听，之后不再重复注册
     */
    boolean hasConnected;

    /**
     * 忽略第一次网络状态变化回调，因为registerReceiver之后
     * 会立即收到一次"android.net.conn.CONNECTIVITY_CHANGE"回调
     */
    boolean ignoreNextConnectivityChange = true;

    /**
     * One instance is shared by every play request and routes results to whatever
     * projectionHandler is set when they arrive.
     */
    private IResponseCallback responseCallback = new ControlResponseHandler(this);

    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    public WanPlayerManager() {
        // Registers with WanDataManager so that the PlayerListener callbacks below can reach this
        // object from there.
        WanDataManager.getInstance().setListener(this);
    }

    @Override
    public boolean isConnected() {
        return isSessionConnected();
    }

    final boolean isSessionConnected() {
        // Returns false until connect2 has fetched the client manager, so the receiver and the
        // reset task see no session before then.
        if (connectionManager != null)
            return connectionManager.isConnected();
        return false;
    }

    @Override
    public void setConnectionListener(DeviceConnectionListener listener) {

    }

    @Override
    public void connect2(DeviceWrapper device) {
        // Stored first so that later reconnects from the receiver and the reset task target this
        // device.
        this.device = device;
        if (connectionManager == null) {
            connectionManager = WebsocketClientManager.getInstance();
            // An error listener set before the first connect is attached now.
            connectionManager.addObserver(projectionHandler);
        }
        if (!isSessionConnected()) {
            // Only a fresh session gets a ConnectionStateListener, whose first result starts
            // network listening.
            connectionManager.connect(device, new ConnectionStateListener(this));
        } else {
            MyLog.info(TAG, "projection already connected");
            // the open channel takes this device as the one its messages come from
            connectionManager.connect(device, null);
        }
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public void onCommand(String channel, String msg) {
        if (listener != null)
            listener.onCommand(channel, msg);
    }

    private ControlReq buildControlRequest(String op) {
        ControlReq req = new ControlReq();
        req.type = "push";
        req.scene = "";
        req.phone = PlayData.getInstance().getPhoneInfo();
        req.tv = PlayData.getInstance().getTvInfo();
        // seq is the current time in milliseconds, so two requests built in the same millisecond
        // share it; phone and TV info are taken from PlayData at build time.
        req.seq = System.currentTimeMillis();
        req.op = op;
        return req;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        // Only one listener is kept: a new one replaces the old, and null stops all forwarding.
        this.listener = listener;
    }

    @Override
    public void play(VideoInfo video) {
        // videoInfo is replaced before sending, so onVideoChanged merges later updates into this
        // video whether or not the request succeeds.
        this.videoInfo = video;
        ControlReq req = buildControlRequest("play_video");
        req.video = videoInfo;
        // The result of the request, success or failure, is reported to responseCallback.
        HttpsHelper.sendControlRequest(new Gson().toJson(req), responseCallback);
    }

    @Override
    public void onProgress(String channel, String msg) {
        if (listener != null)
            listener.onProgress(channel, msg);
    }

    @Override
    public void setErrorListener(TransmissionErrorListener handler) {
        this.projectionHandler = handler;
        if (connectionManager != null) {
            // Before the first connect2 the handler is only stored; connect2 adds it.
            connectionManager.addObserver(handler);
        }
    }

    /**
     * Maps the time a reset round took to a wait. It counts the leading entries of resetIntervals
     * at or below duration, then picks from retryDelays counting back from the end. For example,
     * 50000 ms matches none and gives index 3, 300000 ms; 100000 matches one and gives 60000;
     * 200000 matches two and gives 5000; 700000 matches all three and gives index 0, no wait.
     * Faster rounds therefore wait longer.
     */
    void updateRetryDelay(long duration) {
        int deltaPos = 0;
        for (int i = 0; i < resetIntervals.length; i++) {
            if (duration >= resetIntervals[i]) {
                deltaPos++;
            } else {
                break;
            }
        }
        int delayPos = resetIntervals.length - deltaPos;
        // deltaPos cannot exceed the three intervals, so delayPos is always 0 to 3 and this check
        // always passes.
        if (delayPos >= 0 && delayPos < retryDelays.length) {
            retryDelay = retryDelays[delayPos];
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onVideoChanged(String channel, VideoInfo info) {
        // Merging needs both a current video and an update; with no current video the update is
        // forwarded without the id check.
        if (videoInfo != null && info != null) {

            // 同步清晰度列表
            if (info.clarityList != null && info.clarityList.size() > 0) {
                videoInfo.clarityList = info.clarityList;
            } else if (videoInfo.clarityList != null && videoInfo.clarityList.size() > 0) {
                info.clarityList = videoInfo.clarityList;
            }

            // 没有任何视频id时不回调
            if (TextUtils.isEmpty(info.pid)) {
                if (TextUtils.isEmpty(info.cid) &&
                    TextUtils.isEmpty(info.vid) &&
                    TextUtils.isEmpty(info.lid)) {
                    MyLog.info(TAG, "onPlayChange,can't find id");
                    return;
                }
            }
        }
        if (listener != null)
            listener.onVideoChanged(channel, info);

        // Tracking starts for every update that is not dropped, even when no listener is set or
        // info is null.
        PlayTracker.startTracking(info, listener);
    }

    @Override
    public void onVolumeChanged(Volume s) {
        if (listener != null)
            listener.onVolumeChanged(s);
    }

    @Override
    public void onStateChanged(String state) {
        if (listener != null)
            listener.onStateChanged(state);
    }

    @Override
    public void onStatus(String channel, String msg) {
        if (listener != null) {
            listener.onStatus(channel, msg);
        }
    }

}
