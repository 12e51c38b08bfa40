/*
 * Turns local scan events into DeviceWrapper objects for the manager's listener. A found device is
 * classified by the versions of its "projection" and "cast" businesses, stored in the manager's
 * map under its guid, and reported on its own. Scan lifecycle events are logged and passed on only
 * when a listener is set.
 */
package com.lanvenex.projection.device;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack;
import com.lanvenex.transmissionsdk.api.model.Business;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DeviceScanCallback implements IScanTaskCallBack {
    final DeviceManager manager;

    DeviceScanCallback(DeviceManager deviceManager) {
        this.manager = deviceManager;
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack
    public void onDeviceFound(DeviceInfo deviceInfo) {
        // A missing businesses map or a missing entry counts as version 0. A negative version
        // means the feature is switched off, and the device is dropped.
        int projectionVersion;
        int castVersion = 0;
        MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "onDeviceFound: " + deviceInfo.toJSONObject().toString());
        HashMap<String, Business> businesses = deviceInfo.businesses;
        if (businesses != null) {
            Business business = businesses.get("projection");
            projectionVersion = business != null ? business.version : 0;
        } else {
            projectionVersion = 0;
        }
        if (projectionVersion < 0) {
            MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "projectionVersion:" + projectionVersion + " close,return");
            return;
        }
        HashMap<String, Business> castBusinesses = deviceInfo.businesses;
        if (castBusinesses != null) {
            Business castBusiness = castBusinesses.get("cast");
            castVersion = castBusiness != null ? castBusiness.version : 0;
        }
        if (castVersion < 0) {
            MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "castVersion:" + castVersion + " close,return");
            return;
        }
        String guid = deviceInfo.guid;
        DeviceWrapper clearDevice;
        // Some examples. Projection 1 with cast 0 gives second argument 2 and needs a guid. Cast 5
        // gives 1 and needs an IP address. Projection 2 with cast 0, or any cast version of 20 or
        // more, gives 3 with no field check. With no businesses at all both versions are 0, so the
        // first branch applies.
        if (projectionVersion <= 1 && castVersion == 0) {
            if (TextUtils.isEmpty(deviceInfo.guid)) {
                MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "old projection,no guid,return");
                return;
            }
            clearDevice = new DeviceWrapper(1, 2, deviceInfo);
        } else if (castVersion > 0 && castVersion < 20) {
            if (TextUtils.isEmpty(deviceInfo.ipAddr)) {
                MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "old cast,no guid,return");
                return;
            }
            clearDevice = new DeviceWrapper(1, 1, deviceInfo);
        } else {
            clearDevice = new DeviceWrapper(1, 3, deviceInfo);
        }
        MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "deviceWrapper: " + clearDevice.toString());
        // The listener gets a new one-element list for each found device, never a batch.
        List<DeviceWrapper> arrayList = new ArrayList<>();
        arrayList.add(clearDevice);
        // Only devices with a guid are kept in the map, but a device without one is still reported
        // to the listener.
        if (guid != null) {
            this.manager.devices.put(guid, clearDevice);
        }
        if (this.manager.listener != null) {
            this.manager.listener.onDevicesFound(arrayList);
        }
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack
    public void onDeviceLost(DeviceInfo deviceInfo) {
        // A lost device is reported as an update, wrapped with second argument 1. It is not
        // removed from the manager's map.
        DeviceWrapper clearDevice = new DeviceWrapper(1, 1, deviceInfo);
        List<DeviceWrapper> arrayList = new ArrayList<>();
        arrayList.add(clearDevice);
        if (this.manager.listener != null) {
            this.manager.listener.onDevicesUpdated(arrayList);
        }
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack
    public void onScanStarted() {
        MyLog.log(MyLog.LogType.DEBUG, DeviceManager.TAG, "onScanStarted");
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack
    public void onScanCancel() {
        MyLog.log(MyLog.LogType.DEBUG, DeviceManager.TAG, "onScanCancel");
        if (this.manager.listener != null) {
            this.manager.listener.onScanCancel();
        }
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack
    public void onScanFinished() {
        MyLog.log(MyLog.LogType.DEBUG, DeviceManager.TAG, "onScanFinished");
        if (this.manager.listener != null) {
            this.manager.listener.onScanFinished();
        }
    }

    @Override // com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack
    public void onScanError(int errorCode) {
        MyLog.log(MyLog.LogType.DEBUG, DeviceManager.TAG, "onScanError: " + errorCode);
        if (this.manager.listener != null) {
            this.manager.listener.onScanError(errorCode);
        }
    }
}
