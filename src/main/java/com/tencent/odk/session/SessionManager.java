/*
 * Tracks the app's current session and page views and turns them into events for StatEngine.
 * Lifecycle signals come either from ActivityLifecycleListener, registered by startWatchActivity
 * on API 14 and up, or from manual onPageResume and onPagePause calls, which are ignored once the
 * listener is registered. Listener signals are queued as tasks on the TaskExecutor. Those tasks
 * call back into startSession and the handle methods and share session, lastPage, resumedActivity,
 * lastPauseTime and the atomic flags. On a session restart, the time since the last app pause
 * decides whether a fresh record is created or the current one is updated.
 */
package com.tencent.odk.session;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.event.PageViewEvent;
import com.tencent.odk.client.service.event.SessionEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager {

    Context context;
    SessionRecord session;
    private static Random random = new Random();
    /**
     * Page index within the session; reset to 0 by newSession and incremented before each page is
     * numbered.
     */
    private AtomicInteger pageCounter = new AtomicInteger(0);
    private ActivityRecord resumedActivity;
    private PageRecord lastPage;
    private volatile boolean lifecycleRegistered = false;
    // 表示当前是否处于前台
    AtomicBoolean inForeground = new AtomicBoolean(true);
    /**
     * Set when a manual-path timeout reports an app pause and cleared by the next onPageResume,
     * which then starts a session.
     */
    AtomicBoolean sessionPending = new AtomicBoolean(false);
    /**
     * Epoch milliseconds of the last app pause, written by AppPausedTask; 0 means no pause yet,
     * and newSession then leaves interval and sinceLast unset.
     */
    long lastPauseTime = 0;
    /**
     * 记录启动的Activity数量
     */
    AtomicInteger startedCount = new AtomicInteger(-1);
    private TaskExecutor taskExecutor;

    public SessionManager(Context context, TaskExecutor taskExecutor) {
        this.context = context;
        this.taskExecutor = taskExecutor;
    }

    final void postStartSession(long time) {
        taskExecutor.post(new StartSessionTask(this, time));
    }

    final void startSession(long time) {
        // Flow stats are reset on every session start, whether the session is new or continued.
        StatEngine.getInstance(context).resetFlowStats();
        // While lastPauseTime is still 0 the gap is the whole timestamp, so the first start
        // normally builds a new session.
        if (isSessionTimeout(time)) {
            newSession(false, time);
        } else {
            updateSession(time);
        }
    }

    private static long randomId() {
        // A non-negative int widened to long, used for both session and unique ids.
        return random.nextInt(Integer.MAX_VALUE);
    }

    private void updateSession(long time) {
        try {
            session.setUniqueId(randomId());
            session.setElapsed(0);
            // Seconds since the session's startTime, which AppPausedTask sets to the last pause;
            // for example, a pause at 50000 and a resume at 80000 give 30.
            session.setSinceLast((TimeUnit.MILLISECONDS.toSeconds(time - session.getStartTime())));
            session.setType(1);
            session.setState(1);
            session.setUpdateTime(time);
            SessionEvent event = new SessionEvent(context, session.getSessionId(), session);
            String value = event.toJsonString();
            StatEngine.getInstance(context).trackEventWithValue(value, event.getEventIndex());
        }catch (Exception e) {
            OdkLog.errorWithThrowable("updateSession", e);
            ExceptionReportManager.getInstance(context).reportException(e, 8001, "updateSession error : " + e.toString());
        }
    }

    final void postActivityResume(String activityName, long time) {
        taskExecutor.post(new ResumeTask(this, activityName, time));
    }

    final void postActivityPause(String activityName, long time) {
        taskExecutor.post(new PauseTask(this, activityName, time));
    }

    /**
     * 判断Session是否超时
     * 当前上一个onPause已经过了session超时时间，则认为是一个新的Session
     * @param time
     * @return 是否超时
     */
    private boolean isSessionTimeout(long time) {
        // The comparison is strict, so a gap exactly equal to the timeout continues the current
        // session.
        return (time - lastPauseTime) > StatConfig.getSessionTimoutMillis();
    }

    final void postAppPaused(long time) {
        taskExecutor.post(new AppPausedTask(this, time));
    }

    final void handleActivityResume(String activityName, long time) {
        try {
            // Each resume builds a fresh record that replaces the previous one, so only the latest
            // activity is kept.
            ActivityRecord record = new ActivityRecord(activityName);
            record.setResumeTime(time);
            resumedActivity = record;
            if (StatConfig.isEnableAutoStatActivity()) {
                recordPageBegin(activityName, time, null);
            }
        }catch(Exception e) {
            OdkLog.errorWithThrowable("handleActivityResume", e);
            ExceptionReportManager.getInstance(context).reportException(e, 8001, "handleActivityResume error : " + e.toString());
        }
    }

    final void handleActivityPause(String activityName, long time) {
        try {
            // A pause without a recorded resume still gets a record for its pause time, and the
            // page end below runs either way.
            if (resumedActivity == null) {
                resumedActivity = new ActivityRecord(activityName);
                OdkLog.warn("activity " + activityName + " no resumesd?");
            }
            resumedActivity.setPauseTime(time);
            if (StatConfig.isEnableAutoStatActivity()) {
                recordPageEnd(activityName, time, null);
            }
        } catch (Exception e) {
            OdkLog.errorWithThrowable("handleActivityPause", e);
            ExceptionReportManager.getInstance(context).reportException(e, 8001, "handleActivityPause error : " + e.toString());
        }
    }

    @SuppressLint("NewApi")
    public void startWatchActivity() {
        if (Build.VERSION.SDK_INT >= 14) {
            // api>=14, use new api to listen activity lifecycle;
            Application app = (Application) context.getApplicationContext();
            if (null == app) {
                OdkLog.error("startWatchActivity failed, getApplication is null");
                ExceptionReportManager.getInstance(context).reportException(null, 1001,"startWatchActivity getApplication is null , can not watch activity");
                return;
            }
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
            // Set only after registration succeeds; on failure or below API 14 the manual page
            // calls stay active.
            lifecycleRegistered = true;
        }
    }

    public void onPageResume(String activityName, long time) {
        if (Build.VERSION.SDK_INT >= 14 && lifecycleRegistered) {
            return;
        }
        inForeground.compareAndSet(false, true);
        // The pending flag set by TimeoutTask decides whether this resume begins a session, which
        // runs here on the caller's thread rather than being queued.
        if (sessionPending.compareAndSet(true, false)) {
            startSession(time);
        }
        handleActivityResume(activityName, time);
    }

    public void recordPageBegin(String pageName, long time, Map params) {
        // Incremented before it is read, so the first page after newSession gets index 1.
        this.pageCounter.getAndIncrement();
        PageRecord pageRecord = new PageRecord(pageName);
        pageRecord.setTime(time);
        pageRecord.setIndex(this.pageCounter.get());
        if (lastPage != null) {
            pageRecord.setReferrerName(lastPage.getPageName());
        }
        // The activity name is attached only while in the foreground and only after some resume
        // was recorded.
        if (resumedActivity != null && inForeground.get()) {
            pageRecord.setActivityName(resumedActivity.getActivityName());
        }
        // The new page becomes both the page recordPageEnd expects and the referrer of the next
        // page.
        this.lastPage = pageRecord;
    }

    public void newSession(boolean extended, long time) {
        // Only the non-extended case builds a record; with extended true nothing changes.
        if (!extended) {
            this.pageCounter.set(0);
            this.lastPage = null;
            SessionRecord record = new SessionRecord();
            record.setSessionId(randomId());
            record.setUniqueId(randomId());
            if (this.lastPauseTime != 0) {
                // Both are seconds since the last pause; for example, a pause at 100000 and a
                // start at 160000 give 60.
                record.setInterval((time - this.lastPauseTime) / 1000);
                record.setSinceLast((time - this.lastPauseTime) / 1000);
            }
            record.setDuration(0);
            record.setElapsed(0);
            record.setCreateTime(time);
            record.setUpdateTime(time);
            record.setType(1);
            record.setState(1);
            this.session = record;
            SessionEvent e = new SessionEvent(context, record.getSessionId(), record);
            String content = e.toJsonString();
            StatEngine.getInstance(context).trackEventWithValue(content, e.getEventIndex());
        }
    }

    public long getSessionId() {
        return session.getSessionId();
    }


    public void onPagePause(String activityName, long time) {
        if (Build.VERSION.SDK_INT >= 14 && lifecycleRegistered) {
            return;
        }
        inForeground.compareAndSet(true, false);
        // After one second TimeoutTask checks whether the app came back, and if not it reports the
        // pause with this time.
        ThreadPools.checkPool.schedule(new TimeoutTask(this, time), 1000, TimeUnit.MILLISECONDS);
        handleActivityPause(activityName, time);
    }

    public void recordPageEnd(String pageName, long time, Map params) {
        if(lastPage == null) {
            OdkLog.warn("no this page : "+pageName+" , maybe lost pageBegin?");
            return;
        }
        // A mismatched name drops lastPage, so a later end for the right page also finds nothing
        // and only warns.
        if (!lastPage.getPageName().equals(pageName)) {
            OdkLog.warn("page : "+pageName+" end, but last resume page is "+lastPage.getPageName());
            lastPage = null;
            return;
        }
        // Whole seconds since page begin; lastPage is left in place so it stays the referrer of
        // the next page.
        long duration = (time - lastPage.getTime()) / 1000;
        PageViewEvent event = new PageViewEvent(this.context, this.lastPage, duration, params);
        String content = event.toJsonString();
        StatEngine.getInstance(context).trackEventWithValue(content, event.getEventIndex());

    }
}
