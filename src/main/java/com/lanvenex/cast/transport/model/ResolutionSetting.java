/*
 * Holds the current resolution and the offered resolutions, all as strings.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.ArrayList;

public class ResolutionSetting {
    public String current = "";
    public ArrayList<String> resolutions = new ArrayList<String>();

    /**
     * Exports "current" together with a "list" array of the resolutions, kept in list order.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("current", current);
        HippyArray array = new HippyArray();
        for (String desc : resolutions) {
            array.pushString(desc);
        }
        map.pushArray("list", array);
        return map;
    }
}
