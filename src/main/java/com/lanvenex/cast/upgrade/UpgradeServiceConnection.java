/*
 * Connects the manager to the upgrade service. On connect it stores the interface in
 * UpgradeManager.service and replays any check queued through pendingCheck. On disconnect it
 * clears service, so later calls wait or warn.
 */
package com.lanvenex.cast.upgrade;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.upgrade.IUpgradeService;

class UpgradeServiceConnection implements ServiceConnection {

    final UpgradeManager manager;

    UpgradeServiceConnection(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        manager.service = IUpgradeService.Stub.asInterface(service);

        if (manager.service != null) {
            PLog.info("UpgradeManager", "UpgradeService onServiceConnected success");

            if (manager.pendingCheck) {
                // The flag is cleared first; with service now set, startUpgradeCheck calls the
                // service instead of queuing again.
                manager.pendingCheck = false;
                manager.startUpgradeCheck();
            }
        } else {
            PLog.error("UpgradeManager", "UpgradeService onServiceConnected fail");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.service = null;
    }
}
