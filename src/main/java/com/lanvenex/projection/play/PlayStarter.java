/*
 * Runs on the async handler thread and swaps in the video and listener that PlayTracker tracks. It
 * then starts a fresh progress tick one second later, but only when the video's status is "play"
 * and a listener is set.
 */
package com.lanvenex.projection.play;

import android.text.TextUtils;

import com.lanvenex.common.ThreadPoolUtils;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.common.entity.VideoInfo;

final class  PlayStarter implements Runnable {
    final VideoInfo videoInfo;
    final PlayerListener playListener;
    PlayStarter(VideoInfo videoInfo, PlayerListener playListener){
        this.videoInfo = videoInfo;
        this.playListener = playListener;
    }
    @Override
    public void run() {
        PlayTracker.currentVideo = videoInfo;
        PlayTracker.playListener = playListener;
        // Cancelling the pending tick first keeps only one tick chain alive. Without it,
        // restarting would add a second chain and double the offset rate.
        ThreadPoolUtils.getAsyncWorkThreadPublicHandler().removeCallbacks(PlayTracker.progressTask);
        if(PlayTracker.currentVideo != null && TextUtils.equals(PlayTracker.currentVideo.status, "play") && PlayTracker.playListener != null){
            ThreadPoolUtils.getAsyncWorkThreadPublicHandler().postDelayed(PlayTracker.progressTask, 1*1000);
        }
    }
}
