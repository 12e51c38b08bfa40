/*
 * A singleton that queues exception reports and the handling of stored exceptions onto one
 * TaskQueue built on ThreadPools.dbPool. The constructor schedules DelayedLoadTask, which opens
 * ExceptionDbHelper into storage and registers ReportSendListener with NetworkMonitor. The insert,
 * delete and send-failed tasks read storage and do nothing while it is null. Each report method
 * wraps its arguments, with the calling thread's name, in a different job class.
 */
package com.tencent.odk.exception;

import android.content.Context;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.TaskQueue;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.event.dispatch.NetworkChangeListener;
import com.tencent.odk.event.dispatch.StatEngine;

import java.util.HashSet;
import java.util.Set;

public class ExceptionReportManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ExceptionReportManager instance;
    private TaskQueue executor = new TaskQueue(ThreadPools.dbPool);
    Context context;
    ExceptionDbHelper storage;

    protected Set pendingSet = new HashSet();

    NetworkChangeListener listener = new ReportSendListener(this);

    /**
     * A null context falls back to StatEngine's app context and throws if that is also null.
     * Otherwise the application context is kept, or c itself when getApplicationContext returns
     * null.
     */
    private ExceptionReportManager(Context c) {

        if (c == null) {
            context = StatEngine.getAppContext();
            if (context == null) {
                throw new IllegalArgumentException("ExceptionReportManager init context can not be null");
            }
        } else {
            context = c.getApplicationContext();
            if (context == null) {
                context = c;
            }
        }

        try {
            // A failure to schedule is only logged, and storage then stays null.
            executor.execute(new DelayedLoadTask(this));
        } catch (Throwable t) {
            OdkLog.errorWithThrowable("ExceptionReportManager init", t);
        }
    }

    /**
     * Only the first call's context is used; the arguments of later calls are ignored.
     */
    public static ExceptionReportManager getInstance(Context c) {
        if (null == instance) {
            synchronized (ExceptionReportManager.class) {
                if (null == instance) {
                    instance = new ExceptionReportManager(c);
                }
            }
        }
        return instance;
    }

    public void sendStoredExceptions() {
        try {
            // Passes storage as it is at call time, which is null before DelayedLoadTask has set
            // it.
            executor.execute(new StoredExceptionJob(storage));
        } catch (Throwable t) {
            OdkLog.errorWithThrowable("sendStoredException", t);
        }
    }

    public void deleteStoredException(ExceptionRecord exceptionRecord) {
        executor.execute(new DeleteStoredExceptionTask(this, exceptionRecord));
    }

    public void reportException(Throwable throwable, int sctype, String fromHost) {

        // The thread name is read here, on the caller's thread, before the job moves to the
        // executor. The last argument to ExceptionJob is always 3.
        executor.execute(new ExceptionJob(
                context, throwable, sctype, Thread.currentThread().getName(),
                fromHost, 3
        ));
    }


    public void reportExceptionWithCount(Throwable throwable, int sctype, String fromHost, int eventCount) {

        // The thread name is read here in the same way, and the caller's eventCount goes to
        // NetworkExceptionJob.
        executor.execute(new NetworkExceptionJob(
                context, throwable, sctype, Thread.currentThread().getName(),
                fromHost, eventCount
        ));
    }

    public void reportExceptionWithTime(Throwable throwable, int sctype, String fromHost, long time) {

        // time is passed as a long to CountedExceptionJob; StoreJob and EventBatchSendJob pass
        // storedCount here.
        executor.execute(new CountedExceptionJob(
                context, throwable, sctype, Thread.currentThread().getName(),
                fromHost, time
        ));
    }


    public void insertException(ExceptionRecord exceptionRecord) {
        executor.execute(new InsertExceptionTask(this, exceptionRecord));
    }

    public void onExceptionSendFailed(ExceptionRecord exceptionRecord) {
        executor.execute(new SendFailedTask(this, exceptionRecord));
    }
}
