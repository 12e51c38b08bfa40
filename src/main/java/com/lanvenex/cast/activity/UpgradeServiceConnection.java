package com.lanvenex.cast.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.upgrade.IUpgradeService;

/**
 * Service connection for UpgradeActivity. It stores the upgrade service's AIDL proxy in the
 * activity's upgradeService field on connect and resets the field to null on disconnect, so the
 * activity must null-check it before use.
 */
class UpgradeServiceConnection implements ServiceConnection {

  final UpgradeActivity activity;

  UpgradeServiceConnection(UpgradeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // asInterface returns null for a null binder, which is the failure branch logged below.
    activity.upgradeService = IUpgradeService.Stub.asInterface(service);
    if (activity.upgradeService != null) {
      PLog.info("UpgradeUpgradeActivity", "UpgradeService onServiceConnected success");
    } else {
      PLog.error("UpgradeUpgradeActivity", "UpgradeService onServiceConnected fail");
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Clearing the field stops the activity from calling a service whose process has gone.
    activity.upgradeService = null;
  }

  @Override
  public void onBindingDied(ComponentName name) {

  }
}
