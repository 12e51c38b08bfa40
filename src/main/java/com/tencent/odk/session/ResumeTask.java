/*
 * Runnable that passes an activity resume, with the name and time captured when it was queued, to
 * SessionManager.handleActivityResume on the executor.
 */
package com.tencent.odk.session;

class ResumeTask implements Runnable {
  final SessionManager manager;
  final String activityName;
  final long time;

  ResumeTask(SessionManager manager, String activityName, long time) {
    this.manager = manager;
    this.activityName = activityName;
    this.time = time;
  }

  public void run() {
    manager.handleActivityResume(activityName, time);
  }
}
