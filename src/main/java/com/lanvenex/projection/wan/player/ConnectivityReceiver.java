/*
 * Reacts to Android connectivity broadcasts for a WanPlayerManager, either by reconnecting the
 * websocket at once or by queuing a delayed reset task. A loss of connectivity is only logged.
 * Regained connectivity first consumes the manager's one-shot ignore flag and then picks a path
 * from the session and executor state. On the reset path it advances the retry counter, and on
 * every sixth event it recomputes retryDelay from the time elapsed since the previous
 * recomputation.
 */
package com.lanvenex.projection.wan.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanvenex.common.MyLog;

import java.util.concurrent.RejectedExecutionException;

/**
 * 网络监听回调
 */
class ConnectivityReceiver extends BroadcastReceiver {

    final WanPlayerManager manager;

    ConnectivityReceiver(WanPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A missing extra counts as connected, so such broadcasts take the reconnect or reset
            // path.
            boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                MyLog.error(WanPlayerManager.TAG, "network no connection now!");
            } else {
                if (manager.ignoreNextConnectivityChange) {
                    manager.ignoreNextConnectivityChange = false;
                    return;
                }
                // With no live session, or no usable executor for a delayed reset, it reconnects
                // immediately without a state listener; a missing client manager or device means
                // nothing is done.
                if (!manager.isSessionConnected() || manager.executor == null ||
                    manager.executor.isShutdown()) {
                    if (manager.connectionManager != null && manager.device != null) {
                        manager.connectionManager.connect(manager.device, null);
                    }
                } else {
                    // Zero means no reset round has begun yet, so the first reset event starts the
                    // clock.
                    if (manager.lastResetTime == 0) {
                        manager.lastResetTime = System.currentTimeMillis();
                    }
                    // Five events raise the count from 0 to 5, and the sixth closes the round. For
                    // example, six events within 100 s lead to updateRetryDelay(100000), which
                    // sets a 60 s wait for this task and the later ones.
                    if (manager.retryCount.get() >= WanPlayerManager.MAX_RETRY_COUNT) {
                        manager.retryCount.set(0);
                        long now = System.currentTimeMillis();
                        manager.updateRetryDelay(now - manager.lastResetTime);
                        manager.lastResetTime = now;
                    } else {
                        manager.retryCount.incrementAndGet();
                    }
                    try {
                        // The delay is captured when the task is built. The pool holds one running
                        // task and two waiting, so a fourth outstanding task is rejected and only
                        // logged.
                        manager.executor.execute(manager.new ResetConnectionTask(manager.retryDelay));
                    } catch (RejectedExecutionException e) {
                        MyLog.info(WanPlayerManager.TAG, "too much reset to handle, queue full");
                    } catch (Exception e) {
                        MyLog.info(WanPlayerManager.TAG, "Thread poll excute unknown exception");
                        MyLog.info(WanPlayerManager.TAG, e.toString());
                    }
                }
            }
        }
    }

}
