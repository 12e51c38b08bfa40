/*
 * Calls the manager's reconnect, then connects again to its stored device with a null listener, so
 * no new listener is registered.
 */
package com.lanvenex.projection.websocket;

import com.lanvenex.common.MyLog;

class ReconnectTask implements Runnable {

    final WebsocketClientManager manager;

    ReconnectTask(WebsocketClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        MyLog.info("WebsocketClientManager", " websocket restart:");
        manager.reconnect();
        manager.connect(manager.device, null);
    }
}
