/*
 * Starts a websocket connection and registers the caller's listener. Under the class lock it first
 * checks for an open client. If one exists, the listener gets onConnectResult(null) at once and is
 * registered, and nothing else happens. Otherwise it reports a connect start with the reconnect
 * count and picks the host. It then builds a new client with a fresh event handler, posts a
 * timeout, and starts the connect. Any throwable along the way is reported to the listeners as an
 * error with code -1.
 */
package com.lanvenex.projection.websocket;

import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

class ConnectTask implements Runnable {

    final WebsocketClientManager manager;
    final WebsocketClientManager.ClientListener callback;

    ConnectTask(WebsocketClientManager manager, WebsocketClientManager.ClientListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (WebsocketClientManager.class) {
            if (manager.client != null && manager.client.isOpen()) {
                MyLog.info("WebsocketClientManager", "connect: has connected");
                if (callback != null) {
                    callback.onConnectResult(null);
                    // Each listener is stored as its own key, so registering the same callback
                    // twice keeps one entry.
                    manager.listeners.put(callback, callback);
                }
                return;
            }
        }

        try {
            if (callback != null) {
                manager.listeners.put(callback, callback);
            }

            // MTA
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("reconnect_time", String.valueOf(manager.reconnectCount));
            extraInfo.put("category", "cast");
            TMReport.onMtaReport("t_projection_start_connect", extraInfo);

            URI uri = new URI(String.format("wss://%s/tv/web-channel/connect", "wss.service.example"));

            // While SessionManager reports started, the test host replaces the default host.
            if (SessionManager.getInstance().isStarted()) {
                uri = new URI(String.format("wss://%s/tv/web-channel/connect", "wss-test.service.example"));
            }
            MyLog.info("WebsocketClientManager", "wss_host:" + uri.getHost());

            // Each attempt gets a new handler, and the timeoutTask posted below belongs to that
            // handler.
            WebsocketClientManager.WebsocketEventHandler handler = manager.new WebsocketEventHandler();
            manager.client = new com.lanvenex.projection.websocket.WebSocketClient(uri, handler);
            // In Java-WebSocket, an interval of 0 turns off the library's own lost-connection
            // check, which leaves liveness to HeartbeatTask.
            manager.client.setConnectionLostTimeout(0);
            // The timeout task is posted before the connect starts, so an open or error that comes
            // at once still finds it to cancel; ConnectTimeoutTask reports the same 1500 value.
            manager.handler.postDelayed(handler.timeoutTask, 1500L);
            manager.client.connect();
        } catch (Throwable t) {
            MyLog.error("WebsocketClientManager", "connect error:" + t.getMessage());
            manager.notifyListenersError(new TransmissionException(-1, t.getMessage()));
        }
    }
}
