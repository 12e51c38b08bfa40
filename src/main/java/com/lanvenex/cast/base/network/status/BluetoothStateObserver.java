/*
 * Adapter that gives every NetworkChangeListener callback an empty body, so a subclass overrides
 * only the events it needs.
 */
package com.lanvenex.cast.base.network.status;

/**
 * NetworkChangeListener for listeners that need only some of the changes; the others are ignored.
 */
public abstract class BluetoothStateObserver implements NetworkChangeListener {

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkLost() {
    }

    @Override
    public void onBluetoothStateChanged(boolean isBluetoothEnable) {
    }
}
