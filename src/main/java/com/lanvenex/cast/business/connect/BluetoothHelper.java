/*
 * Uses the local Bluetooth adapter name to carry provisioning data. A name starting with one of
 * two tag prefixes is set for broadcast, and the last untagged name is kept in preferences under
 * "saved_bt_name" so it can be put back. checkName repairs a tagged name left over from an earlier
 * run, setBluetoothName broadcasts a tag and opens discovery, and recoverOriginName restores the
 * saved name and closes discovery. As a singleton it registers itself with NetworkEngine once, on
 * creation, and forwards Bluetooth on/off changes to script as BluetoothStateEvent.
 */
package com.lanvenex.cast.business.connect;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.network.status.BluetoothStateObserver;
import com.lanvenex.cast.base.utils.PreferenceUtils;

import java.lang.reflect.Method;

public class BluetoothHelper extends BluetoothStateObserver {
    private static volatile BluetoothHelper instance;

    private BluetoothHelper() {
        register();
    }

    /**
     * Double-checked locking on the volatile field builds the instance only once, so the listener
     * registration in the constructor also happens only once.
     */
    public static BluetoothHelper getInstance() {
        if (instance == null) {
            synchronized (BluetoothHelper.class) {
                if (instance == null) {
                    instance = new BluetoothHelper();
                }
            }
        }
        return instance;
    }

    private void register() {
        NetworkEngine.getInstance().setNetworkChangeListener(this);
    }

    /**
     * Null counts as untagged. The two prefixes are the same ones getNamePrefix hands out, so any
     * name this class broadcasts is recognised here.
     */
    private boolean isNameTagged(String name) {
        if (name == null) {
            return false;
        }
        return name.startsWith("PI@") || name.startsWith("HT@");
    }

    /**
     * Any mode other than HOTEL, null included, gets "PI@".
     */
    public static String getNamePrefix(ConnectMode mode) {
        return mode == ConnectMode.HOTEL ? "HT@" : "PI@";
    }

    /**
     * If the adapter already carries a tagged name, the saved name is written back. A saved name
     * that is itself tagged falls back to "BlueTooth", which is also stored, and an empty saved
     * name leaves the tagged name in place. An untagged current name is saved as the new original.
     */
    public void checkName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            String curName = bluetoothAdapter.getName();
            if (isNameTagged(curName)) {
                String originName = PreferenceUtils.getString("saved_bt_name", "");
                PLog.info(TAG, "checkBlueToothName btName: " + curName + ", originName:" + originName);
                if (isNameTagged(originName)) {
                    bluetoothAdapter.setName("BlueTooth");
                    PreferenceUtils.putString("saved_bt_name", "BlueTooth");
                } else if (!TextUtils.isEmpty(originName)) {
                    bluetoothAdapter.setName(originName);
                }
            } else {
                PreferenceUtils.putString("saved_bt_name", curName);
            }
        }
    }

    /**
     * A tagged saved value is swapped for "BlueTooth" first, so a tag is never restored. The
     * chosen value is saved even if setName returns false.
     */
    void recoverOriginName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        String originName = PreferenceUtils.getString("saved_bt_name", "");
        PLog.warn(TAG, "originName====" + originName);
        if (isNameTagged(originName)) {
            originName = "BlueTooth";
        }
        // The result of setName is only logged. Discovery is closed and the name saved whether or
        // not the rename succeeded.
        boolean result = bluetoothAdapter.setName(originName);
        PLog.warn(TAG, "recover Origin name====" + result);
        closeDiscoverable();
        PreferenceUtils.putString("saved_bt_name", originName);
    }

    /**
     * Returns the adapter's setName result, or false when there is no adapter. Discovery is
     * opened, with 5000 passed as the timeout, only after a successful rename.
     */
    public boolean setBluetoothName(String name) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            boolean result = bluetoothAdapter.setName(name);
            if (result) {
                setDiscoverableTimeout(5000);
            }
            return result;
        }
        return false;
    }

    /**
     * Both methods are looked up by reflection on every call. Any lookup or invocation failure is
     * logged and swallowed, so callers cannot tell whether discovery was closed.
     */
    private static void closeDiscoverable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);
            setDiscoverableTimeout.invoke(bluetoothAdapter, 1);
            // A timeout of 1 with SCAN_MODE_CONNECTABLE keeps the adapter connectable but no
            // longer discoverable.
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);
        } catch (Exception e) {
            PLog.error(TAG, "closeDiscoverableTimeout with exception " + e);
        }
    }

    /**
     * Mirrors closeDiscoverable, but uses the given timeout for both calls and switches to the
     * connectable-and-discoverable scan mode so nearby devices can read the broadcast name.
     */
    private static void setDiscoverableTimeout(int timeout) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);
            setDiscoverableTimeout.invoke(bluetoothAdapter, timeout);
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeout);

        } catch (Exception e) {
            PLog.error(TAG, "setDiscoverableTimeout with exeption " + e);
        }

    }

    /**
     * Called by NetworkEngine because register set this object as its network change listener.
     */
    @Override
    public void onBluetoothStateChanged(boolean isBluetoothEnable) {
        PLog.info(TAG, "onBlueToothChange:" + isBluetoothEnable);
        new BluetoothStateEvent(isBluetoothEnable).send();
    }

    private static final String TAG = "BlueToothHelper";
}
