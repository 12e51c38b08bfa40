/*
 * Merges the server's TV list into the manager's device map. For each entry with a guid, it looks
 * up any device already found locally. From the server state and the local link type, it decides
 * whether to report the device as found, as lost, or not at all. Lost devices are reported before
 * found ones, each group as a single batch.
 */
package com.lanvenex.projection.device;

import android.text.TextUtils;

import app.request.RespErrorData;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.wan.https.IResponseCallback;
import com.lanvenex.projection.wan.https.body.response.TvListRes;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

class TvListCallback implements IResponseCallback<TvListRes> {
    final DeviceManager manager;

    TvListCallback(DeviceManager deviceManager) {
        this.manager = deviceManager;
    }

    @Override // com.lanvenex.projection.wan.https.IResponseCallback
    public void onSuccess(TvListRes tvListRes, boolean flag) {
        // A null response or list ends here with nothing reported. onFailure only logs.
        if (tvListRes == null || tvListRes.tvList == null) {
            MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "sendTvListRequest is empty");
            return;
        }
        MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "sendTvListRequest:" + tvListRes.toString());
        try {
            List<TvInfo> tvList = tvListRes.tvList;
            ArrayList<DeviceWrapper> foundList = new ArrayList<>();
            List<DeviceWrapper> lostList = new ArrayList<>();
            for (TvInfo tvInfo : tvList) {
                if (!(tvInfo == null || TextUtils.isEmpty(tvInfo.guid))) {
                    MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "Device " + tvInfo.state + ":" + tvInfo.name + " " + tvInfo.guid);
                    DeviceWrapper deviceWrapper = this.manager.devices.get(tvInfo.guid);
                    if (TextUtils.equals("online", tvInfo.state)) {
                        // An online TV gets a new DeviceInfo built from the server's guid, name
                        // and qua, with value 2, when it was not seen locally or was seen with a
                        // link type other than 1 or 3. A TV already known locally as 1 or 3
                        // becomes 3 and keeps its local DeviceInfo. For example, a TV found by the
                        // scan as 1 that the server lists online is reported again as 3.
                        if (deviceWrapper == null || (deviceWrapper.getLinkType() != 1 && deviceWrapper.getLinkType() != 3)) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.guid = tvInfo.guid;
                            deviceInfo.name = tvInfo.name;
                            deviceInfo.qua = tvInfo.qua;
                            deviceWrapper = new DeviceWrapper(1, 2, deviceInfo);
                        } else {
                            deviceWrapper = new DeviceWrapper(1, 3, (DeviceInfo) deviceWrapper.getDevice());
                        }
                    } else if (deviceWrapper != null && deviceWrapper.getLinkType() == 2) {
                        // When the server says the TV is not online, a cloud-only entry (2) goes
                        // to the lost list and stays in the map. An entry that was 3 drops back to
                        // 1 and is reported again as found. Anything else is ignored.
                        lostList.add(deviceWrapper);
                        continue;
                    } else if (deviceWrapper != null && deviceWrapper.getLinkType() == 3) {
                        deviceWrapper = new DeviceWrapper(1, 1, (DeviceInfo) deviceWrapper.getDevice());
                    } else {
                        continue;
                    }
                    this.manager.devices.put(deviceWrapper.getId(), deviceWrapper);
                    foundList.add(deviceWrapper);
                }
            }
            if (!(this.manager.listener == null || lostList.size() <= 0)) {
                this.manager.listener.onDevicesUpdated(lostList);
            }
            if (this.manager.listener == null || foundList.size() <= 0) {
                return;
            }
            this.manager.listener.onDevicesFound(foundList);
        } catch (Exception e) {
            // Any exception inside the loop drops the whole batch, so neither list is reported.
            MyLog.log(MyLog.LogType.ERROR, DeviceManager.TAG, "sendTvListRequest error:" + e.getMessage());
        }
    }

    @Override // com.lanvenex.projection.wan.https.IResponseCallback
    public void onFailure(RespErrorData errorData) {
        if (errorData != null) {
            MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "onFailure:" + errorData.toString());
        } else {
            MyLog.log(MyLog.LogType.INFOR, DeviceManager.TAG, "onFailure ,RespErrorData is empty");
        }
    }
}
