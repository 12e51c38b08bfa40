/*
 * Holds the current playback speed and the offered speeds, all as strings.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.ArrayList;

public class PlaybackSpeedSetting {
    public String current = "";
    public ArrayList<String> speeds = new ArrayList<String>();

    /**
     * Exports "current" together with a "list" array of the speed strings, kept in list order.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("current", current);
        HippyArray array = new HippyArray();
        for (String desc : speeds) {
            array.pushString(desc);
        }
        map.pushArray("list", array);
        return map;
    }
}
