/*
 * Runs when the timeout that ConnectTask posted reaches its delay. It reports a timeout event that
 * carries the reconnect count and the same 1500 figure. It then closes the current client and
 * reports an error to the listeners. It reaches the manager through the event handler that owns
 * it.
 */
package com.lanvenex.projection.websocket;

import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.HashMap;
import java.util.Map;

class ConnectTimeoutTask implements Runnable {

    final WebsocketClientManager.WebsocketEventHandler owner;

    ConnectTimeoutTask(WebsocketClientManager.WebsocketEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("reconnect_time", String.valueOf(this.owner.manager.reconnectCount));
        extraInfo.put("category", "cast");
        extraInfo.put("connect_time_out", String.valueOf(1500));
        TMReport.onMtaReport("tv_projection_wss_connect_time_out", extraInfo);

        MyLog.info("WebsocketClientManager", "connect time out");
        // This closes whichever client manager.client holds at the moment the task runs.
        this.owner.manager.client.close();
        this.owner.manager.notifyListenersError(new TransmissionException("connect time out"));
    }

}
