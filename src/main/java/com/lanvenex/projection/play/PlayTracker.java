/*
 * Holds the shared state for progress ticks. startTracking posts a PlayStarter, so the state is
 * changed on the same handler thread where ProgressTicker reads it.
 */
package com.lanvenex.projection.play;

import com.lanvenex.common.ThreadPoolUtils;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.common.entity.VideoInfo;

public class PlayTracker {
    static PlayerListener playListener;
    static VideoInfo currentVideo;
    static Runnable progressTask = new ProgressTicker();
    /**
     * The lock guards only the post. The state itself changes later, on the handler thread.
     */
    public synchronized static void startTracking(VideoInfo videoInfo, PlayerListener listener){
        ThreadPoolUtils.getAsyncWorkThreadPublicHandler().post(new PlayStarter(videoInfo, listener));
    }

}
