package com.lanvenex.cast.transport.listener;

import com.lanvenex.cast.transport.model.VideoInfo2;
import com.lanvenex.cast.transport.model.PlayerStatus;

/**
 * 用来接收播放消息、片源信息通知
 */
public interface TransportListener {
    /**
     * 接收播放消息通知
     */
    void onNotify(PlayerStatus status);

    /**
     * 接收片源信息通知
     */
    void onMessage(VideoInfo2 videoInfo);
}
