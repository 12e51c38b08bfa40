package com.lanvenex.projection.dlna;

import com.lanvenex.common.MyLog;

/**
 * Stops playback via stop2(false, true) and then recasts the current video again. It counts one
 * retry and removes itself from pendingTasks.
 */
class RetryCastAgainTask implements Runnable {
    final DlnaPlayerManager owner;

    RetryCastAgainTask(DlnaPlayerManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stop2(false, true);
        MyLog.info("DlnaPlayerManager", "auto retry  again doCast");
        // The cast is queued behind the stop, so it reaches the renderer after the stop.
        owner.handler.sendEmptyMessage(DlnaPlayerManager.MSG_PLAY_CURRENT);
        owner.retryCount += 1;
        owner.pendingTasks.remove(this);
    }
}
