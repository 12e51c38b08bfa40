/*
 * Keeps a context and the last seen network type, and turns system broadcasts into listener calls.
 * init must run first. Before it, the getters that need the context fall back to NONE or "",
 * except getCountry, which uses the locale's country. The receiver registered in init sends
 * Bluetooth on/off to notifyBluetooth and every other broadcast to onConnectivityChanged. That
 * method compares the new type with lastType and calls each listener once per real change. The
 * getters read the live state on every call and cache nothing.
 */
package com.lanvenex.cast.base.network.status;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.utils.DeviceInfoUtils;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.common.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the device's network (type, addresses, operator, proxy). After init it watches
 * connectivity and Bluetooth broadcasts and tells every registered NetworkChangeListener.
 */
public class NetworkStatus {
    private static final String TAG = "NetworkStatus";

    /**
     * Copy-on-write, so the notification loops walk a snapshot while listeners may be added from
     * other threads.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private BroadcastReceiver receiver;
    /**
     * The type seen at the last broadcast. init and onConnectivityChanged read and write it under
     * this object's lock.
     */
    private NetworkType lastType = NetworkType.NONE;

    public synchronized void init(Application application) {
        // The context is replaced on every call, but only the first call registers the receiver.
        context = application;
        if (receiver != null) {
            return;
        }
        // Taken before registering, so a first broadcast that reports the same type notifies
        // nobody.
        lastType = getNetworkType();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Only the settled states are passed on. Turning-on and turning-off are
                    // dropped, so each toggle gives one call.
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        notifyBluetooth(state == BluetoothAdapter.STATE_ON);
                    }
                } else {
                    // The filter admits just two actions, so anything that is not Bluetooth is a
                    // connectivity change.
                    onConnectivityChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        application.registerReceiver(receiver, filter);
    }

    /**
     * Adds a listener; every added listener hears each change.
     */
    public void setNetworkChangeListener(NetworkChangeListener listener) {
        // A listener added twice is kept once, so it hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void onConnectivityChanged() {
        NetworkType type = getNetworkType();
        NetworkType previous;
        // The swap happens under the lock so init and this method agree on lastType. The listeners
        // are called outside the lock.
        synchronized (this) {
            previous = lastType;
            lastType = type;
        }
        NetworkLog.info(TAG, "network changed: " + previous + " -> " + type);
        // Example: WIFI followed by WIFI does nothing. WIFI to MOBILE calls onNetworkConnected,
        // not onNetworkLost, because only NONE counts as lost.
        if (type == previous) {
            return;
        }
        // Listeners run on the thread the receiver is called on, the main thread, so they should
        // return quickly.
        for (NetworkChangeListener listener : listeners) {
            if (type == NetworkType.NONE) {
                listener.onNetworkLost();
            } else {
                listener.onNetworkConnected();
            }
        }
    }

    private void notifyBluetooth(boolean enabled) {
        for (NetworkChangeListener listener : listeners) {
            listener.onBluetoothStateChanged(enabled);
        }
    }

    @SuppressLint("MissingPermission")
    public NetworkType getNetworkType() {
        if (context == null) {
            return NetworkType.NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any connected type other than Wi-Fi or Ethernet is reported as MOBILE.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            default:
                return NetworkType.MOBILE;
        }
    }

    /** The Android id; "" if none (a host without one). */
    public String getDeviceId() {
        // A missing context and a null id both become "", so callers never get null.
        String id = context == null ? null : DeviceInfoUtils.getAndroidId(context);
        return id == null ? "" : id;
    }

    /** The first IPv4 address of an interface that is up, Wi-Fi and Ethernet first; "" if none. */
    public String getLocalIp() {
        // Holds the first IPv4 address of any other interface, used only if no wlan or eth
        // interface has one. For example, rmnet0 listed before wlan0 still gives wlan0's address.
        String fallback = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        String name = networkInterface.getName();
                        if (name.startsWith("wlan") || name.startsWith("eth")) {
                            return address.getHostAddress();
                        }
                        if (fallback.isEmpty()) {
                            fallback = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while walking the interfaces returns whatever was found so far, often "".
            NetworkLog.warn(TAG, "getLocalIp failed", e);
        }
        return fallback;
    }

    public String getMacAddress() {
        // The Ethernet MAC is used only while Ethernet is the active network. Otherwise the Wi-Fi
        // MAC is returned, even when mobile data is active.
        if (getNetworkType() == NetworkType.ETHERNET) {
            return NetworkUtil.getEthernetMac();
        }
        return context == null ? "" : NetworkUtil.getWifiMac(context);
    }

    public String getOperator() {
        TelephonyManager manager = telephony();
        String operator = manager == null ? null : manager.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    public String getCountry() {
        TelephonyManager manager = telephony();
        String country = manager == null ? null : manager.getNetworkCountryIso();
        // When the network reports no country, the device locale's country is used, and that may
        // itself be empty.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    private TelephonyManager telephony() {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The Wi-Fi gateway's address (the names are scrambled: callers use it as the box's address). */
    public String getProxyHost() {
        // These return "" before init instead of calling NetworkUtils2 with a null context.
        return context == null ? "" : NetworkUtils2.getGatewayIp(context);
    }

    /** The Wi-Fi SSID (scrambled name, as getProxyHost). */
    public String getProxyPort() {
        return context == null ? "" : NetworkUtils2.getWifiSsid(context);
    }

    /** Whether a network is connected (scrambled name: the history sync runs only then). */
    public boolean isProxyEnabled() {
        return getNetworkType() != NetworkType.NONE;
    }
}
