/*
 * Groups the play settings, which are screen mode, the jump-head flag and an optional playback
 * speed setting, and exports them as a Hippy map.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class PlaySetting {
    public String screen;
    public int jumpHead;
    public PlaybackSpeedSetting playbackSpeed;

    public PlaySetting() {
        screen = "original";
        jumpHead = 0;
    }

    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("screen", screen);
        map.pushInt("jump_head", jumpHead);
        // The constructor does not create playbackSpeed, so until it is set the map holds an empty
        // string under "playback_speed" instead of a nested map.
        if (playbackSpeed != null) {
            map.pushObject("playback_speed", playbackSpeed.toHippyMap());
        } else {
            map.pushObject("playback_speed", "");
        }
        return map;
    }
}
