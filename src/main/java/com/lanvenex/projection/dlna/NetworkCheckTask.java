/*
 * Runs on a pool thread for DlnaDeviceManager. It stores the Wi-Fi SSID in owner.ip and starts the
 * media controller only if Wi-Fi is connected; otherwise this task does not start it.
 */
package com.lanvenex.projection.dlna;

import com.lanvenex.common.NetworkUtil;
import com.lanvenex.projection.helper.ProjectionHelper;

class NetworkCheckTask implements Runnable {
    final DlnaDeviceManager owner;

    NetworkCheckTask(DlnaDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.ip = NetworkUtil.getWifiSsid(ProjectionHelper.getInstance().getContext());
        if(NetworkUtil.isWifiConnected(ProjectionHelper.getInstance().getContext())){
            owner.mediaController.start();
        }
    }
}
