/*
 * Holds a list of DeviceBean entries and exposes it in two ways: as a Hippy map with a "devices"
 * array, and as JSON through Gson.
 */
package com.lanvenex.cast.transport.model;

import com.google.gson.Gson;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;

import java.util.ArrayList;

public class CastGetDeviceListBean implements MetaData {
    public ArrayList<DeviceBean> devices = new ArrayList<DeviceBean>();

    /**
     * Devices are pushed in list order; an empty list still yields a "devices" key holding an
     * empty array.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        HippyArray array = new HippyArray();
        for(DeviceBean bean : devices) {
            array.pushMap(bean.toHippyMap());
        }
        map.pushArray("devices", array);
        return map;
    }

    @Override
    public String toJson() {
        // Gson serializes the public devices field, so the JSON key follows the field name.
        return new Gson().toJson(this);
    }
}
