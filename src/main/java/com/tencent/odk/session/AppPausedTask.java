/*
 * Runnable that closes the current foreground stretch of the shared session and commits a session
 * event marking the app paused. It stores the pause time in the manager for the next timeout
 * check. It adds the seconds since the session's last update to the accumulated duration, then
 * sets type 2 and state 3 before committing.
 */
package com.tencent.odk.session;

import com.tencent.odk.client.service.event.SessionEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

class AppPausedTask implements Runnable {
    final SessionManager manager;
    final long time;

    AppPausedTask(SessionManager manager, long time) {
        this.manager = manager;
        this.time = time;
    }

    public void run() {
        try {
            manager.lastPauseTime = time;

            // Whole seconds since the last start or update; for example, updateTime 10000 and time
            // 25500 give 15.
            long duration = (time - manager.session.getUpdateTime()) / 1000;
            manager.session.setDuration((int) (manager.session.getDuration() + duration));

            manager.session.setElapsed((int) duration);
            // Start and end both take the pause instant; updateSession later measures sinceLast
            // from this start time.
            manager.session.setStartTime(time);
            manager.session.setEndTime(time);
            manager.session.setType(2);
            manager.session.setState(3);
            SessionEvent event = new SessionEvent(manager.context, manager.session.getSessionId(), manager.session);
            String content = event.toJsonString();
            StatEngine.getInstance(manager.context).commitEvent(event.getEventIndex(), content);
        }catch (Exception e) {
            OdkLog.errorWithThrowable("handleAppPaused", e);
            ExceptionReportManager.getInstance(manager.context).reportException(e, 8001, "handleAppPaused error : " + e.toString());
        }
    }
}
