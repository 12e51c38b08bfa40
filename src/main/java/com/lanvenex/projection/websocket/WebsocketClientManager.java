/*
 * Keeps a single WebSocket connection for a TV projection session and runs its protocol on one
 * background handler thread. Public calls such as connect and sendMessage only post tasks to that
 * handler. WebsocketEventHandler receives the socket events: on handshake it sends a bind and
 * starts the heartbeat and ack timers, it dispatches incoming packets by their type field, and on
 * close it drops every pending task and schedules a reconnect with a growing delay. Sequence
 * numbers of received messages collect in recvSeqs until an ack carries them out. Timing settings
 * start from built-in defaults and are replaced by any config packet the server sends.
 */
package com.lanvenex.projection.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.manager.WanDataManager;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.body.request.StateReq;
import com.lanvenex.projection.wan.websocket.body.request.AckReq;
import com.lanvenex.projection.wan.websocket.body.request.TVComReq;
import com.lanvenex.projection.wan.websocket.body.response.ConfigsRes;
import com.lanvenex.projection.wan.websocket.body.response.MsgRes;
import com.lanvenex.projection.wan.websocket.body.response.TvComRes;
import com.lanvenex.projection.wan.websocket.entity.Ack;
import com.lanvenex.projection.wan.websocket.entity.Config;
import com.lanvenex.projection.wan.websocket.entity.Heartbeat;
import com.lanvenex.projection.wan.websocket.entity.Msg;
import com.lanvenex.remotedevicehelp.sdk.utils.NetworkUtils;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton; the fields without private are read and changed by the task objects,
 * which are built with a reference to this instance.
 */
public class WebsocketClientManager {

    private static final String TAG = "WebsocketClientManager";

    DeviceWrapper device;
    WebSocketClient client;
    private int bindRetryCount = 0;
    /**
     * A concurrent map used as a set, with each listener stored as both key and value, so it can
     * be iterated while listeners are added or removed.
     */
    ConcurrentHashMap<ClientListener, ClientListener> listeners = new ConcurrentHashMap<>();

    /**
     * Filled by parseMessage and emptied by sendAck, so it holds the sequence numbers received
     * since the last ack.
     */
    private ArrayList<Long> recvSeqs = new ArrayList<>();
    /**
     * Counts msg packets since the last ack triggered by the window, not since the last timed ack.
     */
    private int ackCount = 0;
    int heartbeatMissCount = 0;

    private ConcurrentHashMap<TransmissionErrorListener, TransmissionErrorListener> observers = new ConcurrentHashMap<>();
    /**
     * Attempts since the last successful handshake. nextRetryDelay raises it, onHandshake and
     * scheduleReconnect(0) reset it, and sendBind passes it to the server.
     */
    int reconnectCount = 0;
    /**
     * Reconnect delays in milliseconds: nextRetryDelay picks the row from the attempt number and
     * the entry at random, which spreads out clients that reconnect at the same moment.
     */
    private static final ArrayList<ArrayList<Integer>> delayGroups = new ArrayList<>();
    static {
        delayGroups.add(new ArrayList<>(Arrays.asList(20 * 1000, 30 * 1000, 40 * 1000 )));
        delayGroups.add(new ArrayList<>(Arrays.asList(50 * 1000, 60 * 1000, 70 * 1000 )));
        delayGroups.add(new ArrayList<>(Arrays.asList(110 * 1000, 120 * 1000, 130 * 1000 )));
    }

    Handler handler;
    private Runnable heartbeatTask = new HeartbeatTask(this);
    private Runnable ackTask = new AckTask(this);
    Config config;

    /**
     * Defaults until the server sends a config: heartbeat every 15 s with 3 allowed misses, and an
     * ack after 20 messages or every 60 s.
     */
    private WebsocketClientManager() {
        HandlerThread thread = new HandlerThread("client_manager");
        thread.start();
        handler = new Handler(thread.getLooper());
        config = new Config();
        config.heartbeat = new Heartbeat();
        config.heartbeat.period = 15 * 1000; //ms
        config.heartbeat.failNum = 3;
        config.ack = new Ack();
        config.ack.window = 20;
        config.ack.period = 60 * 1000; //ms
    }
    private MsgRes parseMessage(String s) {
        //反馈给上游数据
        for (TransmissionErrorListener observer : observers.keySet()) {
            observer.onTransmissionFailed(device, s, null);
        }
        MsgRes rsp = new Gson().fromJson(s, MsgRes.class);
        recvSeqs.add(rsp.recvSeq);
        WanDataManager.getInstance().processMsg(rsp);
        return rsp;
    }

    private void notifyDisconnected() {
        for (ClientListener listener : listeners.keySet()) {
            listener.onDisconnected();
        }
    }

    private void resetHeartbeatMiss() {
        heartbeatMissCount = 0;
    }

    /**
     * When the window fills, the ack is sent at once and the timed ack task is pushed a full
     * period later. With a window of 0 or less, ackCount is never equal to it after the increment,
     * so only the timer sends acks.
     */
    private void countAckWindow() {
        ackCount++;
        if (ackCount == config.ack.window) {
            handler.removeCallbacks(ackTask);
            handler.postDelayed(ackTask, config.ack.period);
            ackCount = 0;
            sendAck();
        }
    }

    final boolean sendAck() {
        // build returns a String, so clearing the list afterwards cannot alter the message already
        // built.
        String msg = new AckReq().build("ack", recvSeqs);
        recvSeqs.clear();
        return sendMessage(msg);
    }

    private boolean sendBind() {
        String bindThenretry = new TVComReq().build("bind",reconnectCount);
        return sendMessage(bindThenretry);
    }

    final boolean sendHeartbeat() {
        String msg = new TVComReq().build("heartbeat", 0);
        return sendMessage(msg);
    }

    final void reconnect() {
        client.close();
    }

    private void handleConfig(String s) {
        ConfigsRes rsp = new Gson().fromJson(s, ConfigsRes.class);
        // The server gives periods in seconds and they are stored in milliseconds, so a period of
        // 15 becomes 15000. Timers already posted keep the delay they were posted with.
        config.heartbeat.period = rsp.config.heartbeat.period * 1000;
        config.heartbeat.failNum = rsp.config.heartbeat.failNum;
        config.ack.window = rsp.config.ack.window;
        config.ack.period = rsp.config.ack.period * 1000;
    }

    public boolean isConnected() {
        if (client == null) return false;
        return client.isOpen();
    }

    /**
     * A reply with result code 0 is a successful bind and resets the retry count. Otherwise up to
     * three bind resends are made; after that the connection is dropped back to the reconnect
     * backoff.
     */
    private void handleBindResult(String message) {
        TvComRes rsp = new Gson().fromJson(message, TvComRes.class);
        if (rsp != null && rsp.result != null && rsp.result.code == 0) {
            MyLog.info(TAG, "bind success");
            bindRetryCount = 0;
        } else if (rsp != null) {
            MyLog.info(TAG, "bind fail " + rsp.result);
            MyLog.info(TAG, "bind fail retry");
            if (bindRetryCount < 3) {
                bindRetryCount++;
                MyLog.error(TAG, "resendBindMsg ");
                sendBind();
            } else {
                scheduleReconnect(nextRetryDelay());
                MyLog.error(TAG, "bind fail, phone will probably  not receive tv message");
            }
        }
    }

    /**
     * Raises the attempt count, capped at Integer.MAX_VALUE, and maps it to a delay. Attempt 1
     * waits 1 s; attempt 2 uses the first row (20, 30 or 40 s), attempt 3 the second row (50, 60
     * or 70 s), and attempt 4 or later the third row (110, 120 or 130 s).
     */
    final int nextRetryDelay() {
        // 防止溢出为负数
        if (reconnectCount == Integer.MAX_VALUE) {
            reconnectCount = Integer.MAX_VALUE;
        }else{
            reconnectCount++;
        }
        int delay = 0;
        if(reconnectCount == 1) {
            delay = 1000;
        } else {
            int level = reconnectCount;
            if(reconnectCount > 4){
                level = 4;
            }
            // The count is at least 2 here and level at most 4, so index is always 0, 1 or 2.
            int index = level - 2;
            ArrayList<Integer> delayGroup = delayGroups.get(index);
            Random random = new Random();
            // nextInt(3) returns 0, 1 or 2, one index per entry in the row.
            int random_number = random.nextInt(3);
            if(random_number > 2){
                random_number = 2;
            }
            delay = delayGroup.get(random_number);
        }
        MyLog.info(TAG,"judgeTheDelay delay : " + delay);
        return delay;
    }

    /**
     * Double-checked locking; instance is volatile, so a thread that sees it set without the lock
     * also sees a fully built manager.
     */
    public static WebsocketClientManager getInstance() {
        if (instance == null) {
            synchronized (WebsocketClientManager.class) {
                if (instance == null) {
                    instance = new WebsocketClientManager();
                }
            }
        }
        return instance;
    }
    private static volatile WebsocketClientManager instance = null;

    public void addListener(final ClientListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.put(listener, listener);
                }
            });
        }
    }

    /**
     * A zero delay is a fresh start: the count goes back to 0, so the next failure waits only 1 s.
     */
    public void scheduleReconnect(long delay) {
        if (delay == 0) {
            reconnectCount = 0;
        }
        handler.postDelayed(new ReconnectTask(this), delay);
    }

    public void removeObserver(TransmissionErrorListener listener) {
        if (listener != null) {
            observers.remove(listener);
        }
    }

    /**
     * Always returns true. The result of the connection comes later through the listener's
     * onConnectResult.
     */
    public boolean connect(DeviceWrapper device, ClientListener listener) {
        this.device = device;
        handler.post(new ConnectTask(this,listener));
        return true;
    }

    public void removeListener(ClientListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A null error is the success signal; onHandshake sends it that way.
     */
    void notifyListenersError(TransmissionException error) {
        for (ClientListener listener : listeners.keySet()) {
            listener.onConnectResult(error);
        }
    }

    /**
     * Sends a stats report for each msg packet that carries a msg body, echoing its seq and
     * statusType back over HTTPS.
     */
    private void reportState(MsgRes msgRsp) {
        if (msgRsp != null && msgRsp.msg != null) {
            // sendOut state
            StateReq stateReq = new StateReq();
            stateReq.type = "stats";
            stateReq.scene = "";
            stateReq.phone = PlayData.getInstance().getPhoneInfo();
            stateReq.tv = PlayData.getInstance().getTvInfo();
            stateReq.seq = msgRsp.msg.seq;
            stateReq.pushOp = "";
            stateReq.reportOp = msgRsp.msg.statusType;
            stateReq.recv = true;
            String json = new Gson().toJson(stateReq);
            HttpsHelper.sendStatRequest(json,null);
        }
    }

    /**
     * A true result only means the message was queued on the handler; null or empty text is
     * rejected without queueing.
     */
    public boolean sendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            MyLog.info(TAG, "send Message fail,pls check message or deviceinfo");
            return false;
        } else {
            handler.post(new SendMessageTask(this,message));
        }
        return true;
    }

    public void addObserver(TransmissionErrorListener observer) {
        if (observer != null) {
            observers.put(observer, observer);
        }
    }

    public interface ClientListener {
        void onConnectResult(TransmissionException error);

        void onDisconnected();
    }

    class WebsocketEventHandler implements WebSocketClient.Listener {

        /**
         * Refers to the enclosing manager, so all event handlers share its state and handler
         * thread.
         */
        final WebsocketClientManager manager = WebsocketClientManager.this;

        // 检测连接超时
        Runnable timeoutTask = new ConnectTimeoutTask(this);
        private WebsocketEventHandler self = this;

        @Override
        public void onHandshake(org.java_websocket.handshake.ServerHandshake handshake) {
            Map<String, String> map = new HashMap<>();
            map.put("reconnect_time", String.valueOf(reconnectCount));
            map.put("category", "cast");
            TMReport.onMtaReport("tv_projection_wss_connected", map);
            reconnectCount = 0;
            MyLog.info(TAG, " websocket onOpen:");
            handler.removeCallbacks(timeoutTask);
            sendBind();
            handler.postDelayed(heartbeatTask, config.heartbeat.period);
            handler.postDelayed(ackTask, config.ack.period);
            notifyListenersError(null);
        }

        @Override
        public void onMessage(String s) {
            MyLog.info(TAG, "onMessage:" + s);
            String type = null;
            try {
                JSONObject packet = new JSONObject(s);
                type = packet.optString("type");
            } catch (JSONException e) {
                MyLog.info(TAG, "onMessage fail:" + e.getMessage());
            }

            if (TextUtils.isEmpty(type)) {
                return;
            }

            switch (type) {
                case "bind":
                    handleBindResult(s);
                    break;
                case "config":
                    handleConfig(s);
                    break;
                case "heartbeat":
                    resetHeartbeatMiss();
                    break;
                case "ack":
                    // The server has confirmed an ack. sendAck cleared the numbers it sent, and
                    // those received since still wait for the next ack.
                    break;
                case "msg":
                    // countAckWindow runs before parseMessage adds this packet's sequence number,
                    // so when this packet fills the window its number goes out in the next ack,
                    // not in the one sent here.
                    countAckWindow();
                    MsgRes rsp = parseMessage(s);
                    reportState(rsp);
                    break;
                default:
                    MyLog.info(TAG, "unknown message type");
                    // Listeners learn of an unknown packet type through onConnectResult with a
                    // non-null error, the same path as a failed connection.
                    notifyListenersError(new TransmissionException("unknown message type"));
                    break;
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (handler != null) {
                // Clearing with null removes every queued task: heartbeat, ack, timeout, pending
                // sends and any earlier reconnect, so only one new reconnect can be in flight.
                handler.removeCallbacksAndMessages(null);
            } else {
                HandlerThread thread = new HandlerThread("client_manager");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            Map<String, String> map = new HashMap<>();
            map.put("reconnect_time", String.valueOf(reconnectCount));
            map.put("category", "cast");
            map.put("is_network_available", String.valueOf(NetworkUtils.isNetworkConnected(AppContext.getContext())));
            TMReport.onMtaReport("tv_projection_wss_connect_close", map);
            MyLog.info(TAG, "websocket is closed code=" + code + ", reason=" + reason + ", remote=" + remote);
            notifyDisconnected();
            // 1000 is the WebSocket normal-closure code; only a normal close that this side
            // started is left without a reconnect.
            if (code != 1000 || remote) {
                scheduleReconnect(nextRetryDelay());
            }
        }

        @Override
        public void onError(Exception e) {
            // Pending tasks are dropped; the reconnect is scheduled by onClose.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            Map<String, String> map = new HashMap<>();
            map.put("reconnect_time", String.valueOf(reconnectCount));
            map.put("category", "cast");
            map.put("is_network_available", String.valueOf(NetworkUtils.isNetworkConnected(AppContext.getContext())));
            TMReport.onMtaReport("tv_projection_wss_connect_error", map);
            MyLog.info(TAG, " websocket is onError:" + e.getMessage());
            TransmissionException exception = new TransmissionException(e.getMessage());
            // Error code 1 marks a socket error for listeners, unlike the unknown-type error,
            // which carries no code.
            exception.setErrorCode(1);
            notifyListenersError(exception);
            // The library follows every error that ends the connection with onClose, which
            // schedules the reconnect; a second one here advanced the backoff twice per attempt.
        }

        @Override
        public void onBinaryMessage(ByteBuffer byteBuffer) {

        }
    }
}
