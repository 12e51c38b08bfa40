/*
 * Posted by ConnectListener after a deferred connect; it reruns play with the helper's stored
 * video, which repeats the report and the openid check.
 */
package com.lanvenex.projection.helper;

class StartPlayTask implements Runnable {
    final ConnectListener connectListener;

    StartPlayTask(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void run() {
        this.connectListener.helper.play(this.connectListener.helper.videoInfo);
    }
}
