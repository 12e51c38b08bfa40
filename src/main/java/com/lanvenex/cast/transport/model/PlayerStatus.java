/*
 * Player state: a status string, an isPlay flag and the current video's details, exported as a
 * Hippy map.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class PlayerStatus {
    public int isPlay;
    public String status;
    public VideoInfo2 videoInfo;

    /**
     * The defaults are status "idle", isPlay 0 and an empty VideoInfo2.
     */
    public PlayerStatus() {
        status = "idle";
        isPlay = 0;
        videoInfo = new VideoInfo2();
    }

    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("status", status);
        map.pushInt("is_play", isPlay);
        map.pushMap("video_info", videoInfo.toHippyMap());
        return map;
    }
}
