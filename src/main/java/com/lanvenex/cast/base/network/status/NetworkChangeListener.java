/*
 * Callbacks that NetworkStatus sends from its receiver. A switch between two connected types
 * arrives as onNetworkConnected.
 */
package com.lanvenex.cast.base.network.status;

/**
 * Hears connectivity and Bluetooth changes from NetworkStatus.
 */
public interface NetworkChangeListener {

    void onNetworkConnected();

    void onNetworkLost();

    void onBluetoothStateChanged(boolean isBluetoothEnable);
}
