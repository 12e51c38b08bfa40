package com.lanvenex.projection.b.transport;

import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.VideoInfo;

/**
 * Connects to a device and sends playback. Results are reported through the three listeners set
 * here.
 */
public interface TransmissionController{
    void connect2(DeviceWrapper device);

    /**
     * Called once the connection is up; the LAN client then sends cast_connect, which the TV
     * answers to confirm the connection.
     */
    void onConnected();

    void play(VideoInfo videoInfo);


    VideoInfo getVideoInfo();

    boolean isConnected();

    void setPlayerListener(PlayerListener listener);

    void setConnectionListener(DeviceConnectionListener connectionListener);

    void setErrorListener(TransmissionErrorListener errorListener);
}
