package com.lanvenex.projection.device.lan;

import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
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
        boolean isConnected = true;
        if (e != null) {
            isConnected = false;
        }
        this.client.connected = isConnected;
        DeviceWrapper deviceWrapper = new DeviceWrapper(1, 1, deviceInfo);
        if (this.client.connectionListener != null) {
            DeviceConnectionListener deviceConnectionListener = this.client.connectionListener;
            DeviceWrapper wrapper = deviceWrapper;
            com.lanvenex.common.TransmissionException transmissionException = e != null
                    ? new com.lanvenex.common.TransmissionException(e.getErrCode(), e.getMessage()) : null;
            deviceConnectionListener.onConnectResult(wrapper, transmissionException);
        }
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient.OnConnectedListener
    public void onDisconnected(DeviceInfo deviceInfo) {
        this.client.connected = false;
        DeviceWrapper deviceWrapper = new DeviceWrapper(1, 1, deviceInfo);
        if (this.client.connectionListener != null) {
            this.client.connectionListener.onDeviceDisconnected(deviceWrapper);
        }
    }
}
