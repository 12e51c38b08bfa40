/*
 * Handles "device_update" messages: logs the raw JSON, copies its sn and extra fields into a
 * DeviceUpdateInfo and passes that to CastDeviceManager.setDeviceState.
 */
package com.lanvenex.cast.transport.message;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.CastDeviceManager;
import com.lanvenex.cast.transport.model.DeviceUpdateInfo;

import org.json.JSONObject;

public class DeviceUpdateHandler implements TvMessageHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        PLog.info("TvMessageDeviceUpdate", jsonObject.toString());
        // optString turns missing keys into empty strings, so the manager never receives null
        // fields from this handler.
        DeviceUpdateInfo info = new DeviceUpdateInfo();
        info.sn = jsonObject.optString("sn");
        info.extra = jsonObject.optString("extra");
        CastDeviceManager.getInstance().setDeviceState(info);
    }

    @Override
    public String getType() {
        return "device_update";
    }
}
