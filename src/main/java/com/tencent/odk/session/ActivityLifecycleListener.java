/*
 * Turns Android activity lifecycle callbacks into session bookkeeping for a SessionManager. Resume
 * and pause update the manager's foreground flag and queue per-activity tasks that carry the class
 * name and a wall-clock time. Start and stop keep a running count in the manager's startedCount. A
 * session start is queued when the count leaves zero, and an app-paused report is queued when it
 * returns to zero. Errors in resume and pause are logged and reported, not rethrown.
 */
package com.tencent.odk.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

/**
 * Activity生命周期监听器，api>=14时由Application分发回调。
 */
 class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks  {

  final SessionManager manager;
  ActivityLifecycleListener(SessionManager manager) {
    this.manager = manager;
  }

  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }


  public void onActivityDestroyed(Activity activity) { /* nothing */ }

  public void onActivityPaused(Activity activity) {
    try {
      // Cleared before the null check, so a null activity still marks the app as background.
      manager.inForeground.compareAndSet(true, false);
      if (activity == null) {
        return;
      }
      String name = activity.getClass().getName();
      manager.postActivityPause(name, System.currentTimeMillis());
    } catch (Throwable t) {
      OdkLog.errorWithThrowable("onActivityPaused", t);
      ExceptionReportManager.getInstance(manager.context).reportException(t, 8001, "onActivityPaused error : " + t.toString());
    }


  }

  public void onActivityResumed(Activity activity) {
    try {
      manager.inForeground.compareAndSet(false, true);
      if (activity == null) {
        return;
      }
      String name = activity.getClass().getName();
      manager.postActivityResume(name, System.currentTimeMillis());
    } catch (Throwable t) {
      OdkLog.errorWithThrowable("onActivityResumed", t);
      ExceptionReportManager.getInstance(manager.context).reportException(t, 8001, "onActivityResumed error : " + t.toString());
    }


  }

  public void onActivitySaveInstanceState(Activity activity, Bundle outState) { /* nothing */ }


  /**
   * The count starts at -1, so the first start seen here queues no session start: -1 is not 0,
   * then it becomes 0 and is incremented to 1. Only a later start with the count back at 0 reaches
   * postStartSession.
   */
  public void onActivityStarted(Activity activity) {
    // 所有Activity停止后再次有Activity启动时开始会话
    if (0 == manager.startedCount.get()) {
      manager.postStartSession(System.currentTimeMillis());
    }
    manager.startedCount.compareAndSet(-1, 0);
    manager.startedCount.getAndIncrement();
  }


  public void onActivityStopped(Activity activity) {
    // 所有Activity都停止时视为应用进入后台
    manager.startedCount.compareAndSet(-1, 0);
    // Example: one activity started (count 1) and then stopped decrements to 0, so postAppPaused
    // is queued once.
    manager.startedCount.getAndDecrement();
    if (manager.startedCount.get() < 0) {
      manager.startedCount.getAndIncrement();//由于可能之前应用已经启动，startCount为-1
    }
    if (0 == manager.startedCount.get()) {
      manager.postAppPaused(System.currentTimeMillis());
    }
  }
}
