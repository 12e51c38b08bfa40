/*
 * Wraps the resolution setting so it can be exported as a Hippy map.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class SettingStatus {
    public ResolutionSetting resolution;

    public SettingStatus() {
        resolution = new ResolutionSetting();
    }

    /**
     * The resolution map is placed under the "resolution" key.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushMap("resolution", resolution.toHippyMap());
        return map;
    }
}
