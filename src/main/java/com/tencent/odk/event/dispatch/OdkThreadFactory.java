/*
 * Thread factory for StatEngine's single-thread scheduler, naming threads ODK_MAIN_HANDLER#1, #2
 * and so on from an atomic counter; the engine reference is only stored.
 */
package com.tencent.odk.event.dispatch;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class OdkThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber;
    final StatEngine engine;

    OdkThreadFactory(StatEngine statEngine) {
        this.engine = statEngine;
        this.threadNumber = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "ODK_MAIN_HANDLER#" + this.threadNumber.getAndIncrement());
    }
}
