/*
 * Start-play message carrying user and video info in its body; either one is left out of the JSON
 * while null.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

// 开始播放消息
// cmd：cast_play，带用户信息和视频信息
public class CastPlayMessage  extends CastBaseMessage{
    public CastPlayMessage() {
        super();
        head.cmd = "cast_play";
    }
    public ProjectionUserInfo userInfo;
    public ProjectionVideoInfo videoInfo;
}
