/*
 * Used by NetworkMonitor below API 23 for connectivity broadcasts. Each broadcast makes the
 * monitor re-read the network state, using the broadcast's context.
 */
package com.tencent.odk.event.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;

    NetworkChangeReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.monitor.updateNetworkState(context);
    }
}
