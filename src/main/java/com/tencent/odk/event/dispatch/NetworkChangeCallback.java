/*
 * Used by NetworkMonitor on API 23 and above. Both a new and a lost network make the monitor
 * re-read the active connection, using the monitor's own stored context.
 */
package com.tencent.odk.event.dispatch;

import android.net.ConnectivityManager;
import android.net.Network;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    final NetworkMonitor monitor;

    NetworkChangeCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        this.monitor.updateNetworkState(this.monitor.context);
    }

    @Override
    public void onLost(Network network) {
        this.monitor.updateNetworkState(this.monitor.context);
    }
}
