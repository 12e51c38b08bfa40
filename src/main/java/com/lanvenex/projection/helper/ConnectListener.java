/*
 * Receives connection events from each transport that ProjectionHelper.connect creates, reports
 * every attempt, and forwards results to the app's listener on the helper. It reads and writes the
 * helper's package-private state directly (device, connectionListener, playerManager,
 * playAfterConnect). When startPlayback has deferred playback, a successful connect posts a
 * StartPlayTask after one second. A failed connect first tries switchToWlan, and tells the app
 * only if no retry began.
 */
package com.lanvenex.projection.helper;

import com.lanvenex.aiagent.base.util.ThreadHelper;
import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.HashMap;
import java.util.Map;

/**
 * onConnectResult with a null exception is the success path here; a non-null exception is the
 * failure path.
 */
class ConnectListener implements DeviceConnectionListener {
    final ProjectionHelper helper;

    ConnectListener(ProjectionHelper projectionHelper) {
        this.helper = projectionHelper;
    }

    @Override
    public void onConnectResult(DeviceWrapper deviceWrapper, TransmissionException exception) {
        MyLog.info("ProjectionHelp", "onConnect :" + deviceWrapper.getName() + " Ex:" + exception);
        if (exception == null) {
            // The success and failure reports use the same event name and differ only in result, 1
            // or 0; device fields are left out when no device is stored.
            Map<String, String> hashMap = new HashMap<>();
            if (this.helper.device != null) {
                hashMap.put("tvguid", this.helper.device.getId() != null ? this.helper.device.getId() : "");
                hashMap.put("name", this.helper.device.getName() != null ? this.helper.device.getName() : "");
                hashMap.put("type", String.valueOf(this.helper.device.getLinkType()));
            }
            hashMap.put("result", String.valueOf(1));
            TMReport.onMtaReport("t_projection_start_connected", hashMap);
            if (this.helper.device != null) {
                SessionManager.getInstance().saveDevice(this.helper.device);
            }
            if (this.helper.connectionListener != null) {
                this.helper.connectionListener.onConnectResult(deviceWrapper, null);
            }
            if (this.helper.playerManager != null) {
                this.helper.playerManager.onConnected();
            }
            // Playback was deferred until the connection came up
            if (this.helper.playAfterConnect) {
                // The flag is cleared before posting, so a second success before the task runs
                // cannot schedule play twice; the return skips the trailing reset, which is
                // already done here.
                this.helper.playAfterConnect = false;
                ThreadHelper.postDelayed(new StartPlayTask(this), 1000L);
                return;
            }
        } else {
            Map<String, String> hashMap = new HashMap<>();
            if (this.helper.device != null) {
                hashMap.put("tvguid", this.helper.device.getId() != null ? this.helper.device.getId() : "");
                hashMap.put("name", this.helper.device.getName() != null ? this.helper.device.getName() : "");
                hashMap.put("type", String.valueOf(this.helper.device.getLinkType()));
            }
            hashMap.put("result", String.valueOf(0));
            TMReport.onMtaReport("t_projection_start_connected", hashMap);
            // switchToWlan returns true once it has reissued connect for the stored device, so in
            // that case the app hears only the outcome of that retry.
            if (!this.helper.switchToWlan(deviceWrapper) && this.helper.connectionListener != null) {
                this.helper.connectionListener.onConnectResult(deviceWrapper, exception);
            }
        }
        // Reached on a plain success and on every failure, so a failure drops any pending deferred
        // play, even when a WLAN retry was started.
        this.helper.playAfterConnect = false;
    }

    @Override
    public void onDeviceDisconnected(DeviceWrapper deviceWrapper) {
        // A disconnect also cancels any deferred play.
        this.helper.playAfterConnect = false;
        if (this.helper.connectionListener != null) {
            this.helper.connectionListener.onDeviceDisconnected(deviceWrapper);
        }
    }
}
