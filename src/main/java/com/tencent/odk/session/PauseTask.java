/*
 * Runnable that passes an activity pause, with the name and time captured when it was queued, to
 * SessionManager.handleActivityPause on the executor.
 */
package com.tencent.odk.session;

class PauseTask implements Runnable {
  final SessionManager manager;
  final String activityName;
  final long time;

  PauseTask(SessionManager manager, String activityName, long time) {
    this.manager = manager;
    this.activityName = activityName;
    this.time = time;
  }

  public void run() {
    manager.handleActivityPause(activityName, time);
  }
}
