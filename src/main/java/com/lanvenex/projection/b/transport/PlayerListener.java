/*
 * Receives player events as strings: commands, progress and status. It also receives the video
 * info, play state and volume when they change. ProgressTicker calls onVideoChanged once a second
 * while playing.
 */
package com.lanvenex.projection.b.transport;

import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;

public interface PlayerListener {
    /**
     * 基础播放事件
     */
    void onCommand(String action, String data);

    /**
     * 进度事件
     */
    void onProgress(String type, String value);

    /**
     * 基本状态事件
     */
    void onStatus(String status, String data);

    /**
     * 视频信息改变
     */
    void onVideoChanged(String action, VideoInfo videoInfo);

    /**
     * 播放状态改变
     */
    void onStateChanged(String status);

    /**
     * 音量信息改变
     */
    void onVolumeChanged(Volume volume);
}
