package com.lanvenex.projection.b.transport;

import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.VideoInfo;

/**
 * Connects to a device and sends playback. Results are reported through the three listeners set
 * here.
 */
public interface TransmissionController{
    void connect2(DeviceWrapper device);

    void disconnect();

    void play(VideoInfo videoInfo);


    VideoInfo getVideoInfo();

    boolean isConnected();

    void setPlayerListener(PlayerListener listener);

    void setConnectionListener(DeviceConnectionListener connectionListener);

    void setErrorListener(TransmissionErrorListener errorListener);
}
