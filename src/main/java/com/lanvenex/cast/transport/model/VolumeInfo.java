/*
 * Current and maximum volume, exported as a Hippy map under cur and max.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class VolumeInfo {
    public int current;
    public int maximum;

    /**
     * Until a message sets them, the volume reads 1 out of 15.
     */
    public VolumeInfo() {
        current = 1;
        maximum = 15;
    }

    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushInt("cur", current);
        map.pushInt("max", maximum);
        return map;
    }
}
