/*
 * Callback from NetworkMonitor with the previous and new state codes.
 */
package com.tencent.odk.event.dispatch;

public interface NetworkChangeListener {
    void onNetworkChanged(int oldState, int newState);
}
