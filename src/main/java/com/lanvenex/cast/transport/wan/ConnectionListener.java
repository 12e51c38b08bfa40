/*
 * Websocket client listener for WanDeviceScanner that only logs connect results and
 * disconnections. It holds the scanner but never acts on it.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.websocket.WebsocketClientManager.ClientListener;

class ConnectionListener implements ClientListener {
    final WanDeviceScanner scanner;

    ConnectionListener(WanDeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onConnectResult(TransmissionException e) {
        MyLog.info("WanDeviceScan", "onConnected:" + e);
    }

    @Override
    public void onDisconnected() {
        MyLog.info("WanDeviceScan", "onDisconnected");
    }
}
