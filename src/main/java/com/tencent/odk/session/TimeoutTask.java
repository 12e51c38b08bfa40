/*
 * Runnable scheduled one second after a manual page pause. If the app is still in the background,
 * it queues an app-paused report and sets sessionPending.
 */
package com.tencent.odk.session;

/**
 * 用于捕获onPause之后，activity没有立即被onResume的情况<br>
 */
class TimeoutTask implements Runnable {

  private long time;
  final SessionManager manager;
  protected TimeoutTask(SessionManager manager, long time) {
    this.manager = manager;
    this.time = time;
  }

  public void run() {
    // 已回到前台则不处理
    if (manager.inForeground.get()) {
      return;
    }
    // The flag means repeated timeouts queue only one report until onPageResume clears it.
    if (manager.sessionPending.compareAndSet(false, true)) {
      manager.postAppPaused(time);
    }
  }

}
