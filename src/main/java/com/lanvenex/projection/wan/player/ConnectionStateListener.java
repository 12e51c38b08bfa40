/*
 * Receives the websocket client's connect and disconnect callbacks for a WanPlayerManager. On the
 * first connect result it starts the manager's network-change listening. It writes into the
 * manager's shared hasConnected and ignoreNextConnectivityChange flags, so its effect depends on
 * what earlier calls left there.
 */
package com.lanvenex.projection.wan.player;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.websocket.WebsocketClientManager;

/**
 * Websocket连接状态监听回调
 */
class ConnectionStateListener implements WebsocketClientManager.ClientListener {

    final WanPlayerManager manager;

    ConnectionStateListener(WanPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectResult(TransmissionException error) {
        // The error argument is not inspected, so a failed first attempt also registers the
        // receiver and marks the manager as connected.
        if (!manager.hasConnected) {
            Context context = SessionManager.getInstance().getContext();
            if (context != null) {
                manager.ignoreNextConnectivityChange = true;
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(manager.connectivityReceiver, filter);
            }
        }
        // This is set even when no context was available; in that case the receiver stays
        // unregistered, because later results find hasConnected already true.
        manager.hasConnected = true;
        MyLog.info(WanPlayerManager.TAG, "onConnected");
    }

    @Override
    public void onDisconnected() {
        MyLog.info(WanPlayerManager.TAG, "onDisconnected");
    }

}
