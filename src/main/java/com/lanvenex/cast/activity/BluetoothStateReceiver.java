/*
 * Listens for Bluetooth adapter state broadcasts and, once the adapter reports on, logs it to the
 * activity and asks it to retry the connection.
 */
package com.lanvenex.cast.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for Bluetooth to come on after TestConnectionActivity asked to enable it, then sends the
 * Wi-Fi credentials through the Bluetooth name.
 */
class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * A strong reference, held for as long as the receiver stays registered.
     */
    final TestConnectionActivity activity;

    BluetoothStateReceiver(TestConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ERROR as the default means an intent without the state extra matches no branch.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Only STATE_ON acts; the turning-on, turning-off and off states are ignored.
        if (state == BluetoothAdapter.STATE_ON) {
            activity.appendLog("蓝牙已开启");
            activity.retryBluetoothConnect();
        }
    }
}
