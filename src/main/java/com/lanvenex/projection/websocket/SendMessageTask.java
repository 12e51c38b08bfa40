/*
 * Sends one text message over the manager's current client when that client is open. Otherwise it
 * logs an error and drops the message. If the library reports the socket as not connected during
 * the send, a reconnect is scheduled with the manager's next retry delay. The message is not
 * queued or resent.
 */
package com.lanvenex.projection.websocket;

import com.lanvenex.common.MyLog;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

class SendMessageTask implements Runnable {

    final WebsocketClientManager manager;
    final String message;

    SendMessageTask(WebsocketClientManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.manager.client != null && this.manager.client.isOpen()) {
            try {
                this.manager.client.send(this.message);
                MyLog.info("WebsocketClientManager", "send Message:" + this.message);
            } catch (WebsocketNotConnectedException e) {
                MyLog.info("WebsocketClientManager", "send Message exception:" + e.getMessage());
                this.manager.scheduleReconnect(this.manager.nextRetryDelay());
            }
        } else {
            MyLog.error("WebsocketClientManager", "send Message fail, client is close.pls connect first");
        }
    }
}
