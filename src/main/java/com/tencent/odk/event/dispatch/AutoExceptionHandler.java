package com.tencent.odk.event.dispatch;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.storage.SqliteEventStore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Crash hook that records one uncaught exception per instance to local storage, then passes it on
 * to the handler it replaced.
 */
public class AutoExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private AtomicBoolean reported = new AtomicBoolean(false);

    public AutoExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    /**
     * 当未捕获的异常在线程中被丢弃时，JVM 会调用此方法
     * @param thread 抛出异常的线程
     * @param throwable 抛出的异常或错误。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        //有未处理的崩溃异常
        StatEngine.getInstance(context).hasCrashed = true;

        // Only the first crash is recorded and forwarded; later calls on any thread do nothing, so
        // a crash while saving cannot recurse.
        if (reported.compareAndSet(false, true)) {
            if (StatConfig.isAutoExceptionCaught()) {
                try {
                    ErrorEvent errorEvent = new ErrorEvent(context, ErrorType.AUTO_EXCEPTION, throwable.getMessage(), throwable, thread);
                    String json = errorEvent.toJsonString();
                    SqliteEventStore.getInstance(context).saveException(json);
                } catch (Throwable e) {
                    OdkLog.errorWithThrowable(e.getMessage(), e);
                }
            } else {
                OdkLog.warn("crash happened, but ODK AutoExceptionCaught is desable.");
            }

            // Always passes the crash on to the handler that was replaced, so that the original
            // system handler is reached even when this hook is installed more than once.
            if (null != defaultHandler) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
