/*
 * Sends an ack, then reposts itself on the manager's handler after the configured ack period. It
 * keeps repeating until it is removed.
 */
package com.lanvenex.projection.websocket;

class AckTask implements Runnable {

    final WebsocketClientManager manager;

    AckTask(WebsocketClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.sendAck();
        this.manager.handler.postDelayed(this, this.manager.config.ack.period);
    }
}
