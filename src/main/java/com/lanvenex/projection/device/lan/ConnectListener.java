/*
 * Receives connection events from the TransportClient for LanProjectionClient and keeps the
 * client's connected flag in step with them. Each event is passed on to the client's connection
 * listener, wrapped as a DeviceWrapper with arguments 1 and 1.
 */
package com.lanvenex.projection.device.lan;

import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TransmissionException;

class ConnectListener implements TransportClient.OnConnectedListener {
    final LanProjectionClient client;

    ConnectListener(LanProjectionClient lanClient) {
        this.client = lanClient;
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient.OnConnectedListener
    public void onConnected(DeviceInfo deviceInfo, TransmissionException e) {
        // The client counts as connected only when the event came with no error. The SDK exception
        // is copied into the common TransmissionException type, using its error code and message,
        // before it is passed on.
        this.client.connected = e == null;
        DeviceWrapper deviceWrapper = new DeviceWrapper(1, 1, deviceInfo);
        if (this.client.connectionListener != null) {
            com.lanvenex.common.TransmissionException transmissionException = e != null
                    ? new com.lanvenex.common.TransmissionException(e.getErrCode(), e.getMessage()) : null;
            this.client.connectionListener.onConnectResult(deviceWrapper, transmissionException);
        }
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient.OnConnectedListener
    public void onDisconnected(DeviceInfo deviceInfo) {
        // The flag is cleared even when no connection listener is set.
        this.client.connected = false;
        DeviceWrapper deviceWrapper = new DeviceWrapper(1, 1, deviceInfo);
        if (this.client.connectionListener != null) {
            this.client.connectionListener.onDeviceDisconnected(deviceWrapper);
        }
    }
}
