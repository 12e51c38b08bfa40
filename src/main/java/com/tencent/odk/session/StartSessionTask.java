/*
 * Runnable that runs SessionManager.startSession on the executor with the time captured when it
 * was queued.
 */
package com.tencent.odk.session;

class StartSessionTask implements Runnable {
  final SessionManager manager;
  final long time;

  StartSessionTask(SessionManager manager, long time) {
    this.manager = manager;
    this.time = time;
  }

  public void run() {
    manager.startSession(time);
  }
}
