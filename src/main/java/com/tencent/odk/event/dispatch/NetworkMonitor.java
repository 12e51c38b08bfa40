/*
 * Keeps one process-wide code for the current connection. The code is 1 when the active connected
 * network's type name lacks "MOBILE", 2 when it contains it, and 3 when there is none or it can't
 * be read. The singleton reads the state once when built, then registers a system network callback
 * (API 23 and above) or a connectivity broadcast receiver, so each change calls
 * updateNetworkState. That method stores the new code and notifies the registered listeners.
 * isNetworkAvailable re-queries at most once a minute while the code is 3.
 */
package com.tencent.odk.event.dispatch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.DeviceInfo2;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkMonitor {
    private static volatile NetworkMonitor instance;
    Context context;
    /**
     * Starts at 3, so the code means no network until the first check succeeds.
     */
    private volatile AtomicInteger networkState = new AtomicInteger(3);
    /**
     * Time of the last updateNetworkState call; isNetworkAvailable uses it to throttle re-checks.
     */
    private volatile long lastCheckTime = 0;
    /**
     * Holds NetworkChangeListener objects; copy-on-write lets addListener run while another thread
     * is notifying.
     */
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    private BroadcastReceiver receiver = new NetworkChangeReceiver(this);

    /**
     * Keeps the application context when there is one, so the singleton doesn't hold the caller's
     * context; it falls back to the given one if that is null.
     */
    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }

        // The state is read before the listeners are registered, so it is valid as soon as
        // getInstance returns.
        updateNetworkState(this.context);
        registerNetworkListener(this.context);
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context is used; later
     * arguments are ignored.
     */
    public static NetworkMonitor getInstance(Context ct) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(ct);
                }
            }
        }

        return instance;
    }

    private void notifyListeners(int oldState, int newState) {
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            NetworkChangeListener listener = (NetworkChangeListener) listeners.get(i);
            listener.onNetworkChanged(oldState, newState);
        }
    }

    @SuppressLint("NewApi")
    private void registerNetworkListener(Context ctx) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest request = new NetworkRequest.Builder().build();
                cm.registerNetworkCallback(request, new NetworkChangeCallback(this));
            } else {
                ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Throwable ex) {
            OdkLog.errorWithThrowable("registerNetworkCallback", ex);
        }
    }

    public void addListener(NetworkChangeListener listener) {
        if (listener == null) {
            return;
        }

        this.listeners.add(listener);
    }

    public boolean isWifi() {
        return networkState.get() == 1;
    }

    /**
     * Reads the active network and compares-and-sets the code from the value read at entry.
     * Listeners are called whenever that set succeeds, even when old and new are equal, because
     * setting 2 over 2 also succeeds.
     */
    public void updateNetworkState(Context ctx) {
        int oldState = this.networkState.get();
        try {
            if (DeviceInfo2.hasPermission(ctx, Manifest.permission.INTERNET) && DeviceInfo2.hasPermission(ctx, Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    String ifType = info.getTypeName();
                    if (ifType != null) {
                        if (ifType.contains("MOBILE")) {
                            // The set fails if another thread changed the code after oldState was
                            // read. This call then returns without notifying and leaves the other
                            // thread's result in place.
                            if (!networkState.compareAndSet(oldState, 2)) {
                                return;
                            }
                            notifyListeners(oldState, 2);
                        } else {
                            if (!networkState.compareAndSet(oldState, 1)) {
                                return;
                            }
                            notifyListeners(oldState, 1);
                        }
                        return;
                    }
                }
            } else {
                OdkLog.error("can not get the permission of android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Throwable t) {
            OdkLog.errorWithThrowable("updateCurrentNetwork", t);
        } finally {
            // Runs on every exit, including the early returns, so each call restarts the
            // one-minute throttle.
            this.lastCheckTime = System.currentTimeMillis();
        }

        // no usable connection could be determined
        if (this.networkState.compareAndSet(oldState, 3)) {
            notifyListeners(oldState, 3);
        }
    }

    public boolean isMobile() {
        return networkState.get() == 2;
    }

    /**
     * Any code other than 3 returns true at once. When the code is 3, a check 30 s ago gives false
     * without querying; a check 61 s ago triggers updateNetworkState and then reads the code
     * again.
     */
    public boolean isNetworkAvailable() {
        if (networkState.get() != 3) {
            return true;
        }

        long curTime = System.currentTimeMillis();
        if ((curTime - lastCheckTime) >= (60 * 1000)) {
            updateNetworkState(context);
        }

        return (networkState.get() != 3);
    }
}
