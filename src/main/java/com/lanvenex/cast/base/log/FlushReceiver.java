/*
 * Receiver that PLog.init registers for the flush broadcast; it logs the action and asks PLog's
 * engine for a non-synchronous flush.
 */
package com.lanvenex.cast.base.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FlushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PLog.debug("PLog", "FlushReceiver onReceive: " + intent.getAction());
        PLog.engine.appenderFlush(false);
    }
}
