/*
 * Tells one listener that the connection was closed and reports a user-close event in the cast
 * category. Both steps run under the WebsocketClientManager class lock, which is the same lock
 * ConnectTask holds for its already-open check. The event is reported even when no listener is
 * given.
 */
package com.lanvenex.projection.websocket;

import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.HashMap;
import java.util.Map;

class ConnectCloseTask implements Runnable {

    final WebsocketClientManager manager;
    final WebsocketClientManager.ClientListener callback;

    ConnectCloseTask(WebsocketClientManager manager, WebsocketClientManager.ClientListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (WebsocketClientManager.class) {
            if (callback != null) {
                callback.onDisconnected();
            }

            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("category", "cast");
            TMReport.onMtaReport("tv_projection_wss_connect_user_close", extraInfo);
        }
    }
}
