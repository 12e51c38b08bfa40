/*
 * One-second progress tick. While the tracked video's status is "play" and a listener is set, the
 * tick adds 1 to offset, reports the video, and schedules itself again.
 */
package com.lanvenex.projection.play;

import android.text.TextUtils;

import com.lanvenex.common.ThreadPoolUtils;

final class ProgressTicker implements Runnable {
    @Override
    public void run() {
        if(PlayTracker.currentVideo != null && TextUtils.equals(PlayTracker.currentVideo.status, "play") && PlayTracker.playListener != null){
            // Each tick adds 1, so an offset of 10 reads 13 after three ticks.
            PlayTracker.currentVideo.offset += 1;
            PlayTracker.playListener.onVideoChanged(PlayTracker.currentVideo.status, PlayTracker.currentVideo);

            // The chain stops the first time the status is no longer "play" or the video or
            // listener is null.
            ThreadPoolUtils.getAsyncWorkThreadPublicHandler().postDelayed(PlayTracker.progressTask, 1*1000);
        }
    }
}
