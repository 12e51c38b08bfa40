/*
 * Play control message; its body sends state, "idle" unless changed, and videoInfo, which Gson
 * leaves out while it is null.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

// 播放控制消息
// cmd：play_control，state 默认为 idle
public class CastPlayControlMessage  extends CastBaseMessage{
    public CastPlayControlMessage() {
        super();
        head.cmd = "play_control";
    }

    public String state = "idle";
    public ProjectionVideoInfo videoInfo;
}
