/*
 * Sends heartbeats on the configured period and increments heartbeatMissCount before each send.
 * When the count equals failNum and a client exists, it reports a close event with the network
 * state, resets the count, and schedules a reconnect instead of sending. For example, with failNum
 * 3, the first three runs raise the count to 3 and send, and the fourth run triggers the
 * reconnect.
 */
package com.lanvenex.projection.websocket;

import com.lanvenex.aiagent.base.context.AgentInitializer;
import com.lanvenex.remotedevicehelp.sdk.utils.NetworkUtils;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 心跳任务：按配置周期发送心跳，计数达到失败上限时判定为连接断开，重新发起连接流程
 */
class HeartbeatTask implements Runnable {

    final WebsocketClientManager manager;

    HeartbeatTask(WebsocketClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.heartbeatMissCount == this.manager.config.heartbeat.failNum && this.manager.client != null) {
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("reconnect_time", String.valueOf(this.manager.reconnectCount));
            extraInfo.put("category", "cast");
            extraInfo.put("is_network_available", String.valueOf(NetworkUtils.isNetworkConnected(AgentInitializer.getContext())));
            extraInfo.put("heartbeat_fail_count", String.valueOf(this.manager.heartbeatMissCount));
            TMReport.onMtaReport("tv_projection_wss_connect_close", extraInfo);

            this.manager.heartbeatMissCount = 0;
            // This branch does not repost the task, so heartbeats stop here.
            this.manager.scheduleReconnect(this.manager.nextRetryDelay());
        } else {
            this.manager.heartbeatMissCount++;
            this.manager.sendHeartbeat();
            this.manager.handler.postDelayed(this, this.manager.config.heartbeat.period);
        }
    }
}
