/*
 * Starts the local device scan through the SDK manager, passing the manager's shared scan callback
 * so that results reach DeviceScanCallback. DeviceManager runs it on its executor.
 */
package com.lanvenex.projection.device;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;

class ScanStartTask implements Runnable {
    final DeviceManager manager;

    ScanStartTask(DeviceManager deviceManager) {
        this.manager = deviceManager;
    }

    @Override
    public void run() {
        MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "local startScan");
        RDSDKMgr.getInstance().startScan(this.manager.scanCallback, 1);
    }
}
