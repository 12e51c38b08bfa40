/*
 * Details of the current video: ids and titles, position and duration, start and end times, and
 * the definition options.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class VideoInfo2 {
    public String cid;
    public String cidTitle;
    public String vid;
    public String vidTitle;
    public long curPos;
    public long maxPos;
    public int startTime;
    public int endTime;
    public OptionList definition;

    public VideoInfo2() {
        cid = "";
        cidTitle = "";
        vid = "";
        vidTitle = "";
        curPos = 0;
        maxPos = 0;
        startTime = 0;
        endTime = 0;
        definition = new OptionList();
    }

    /**
     * Exports only the ids, titles, cur_pos, max_pos and the definition list under "def";
     * startTime and endTime are left out of the map.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("cid", cid);
        map.pushString("cid_title", cidTitle);
        map.pushString("vid", vid);
        map.pushString("vid_title", vidTitle);
        map.pushLong("cur_pos", curPos);
        map.pushLong("max_pos", maxPos);
        map.pushMap("def", definition.toHippyMap());
        return map;
    }
}
