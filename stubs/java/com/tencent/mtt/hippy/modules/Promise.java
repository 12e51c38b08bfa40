package com.tencent.mtt.hippy.modules;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Hippy's Promise, not the real library: the answer a native method gives to the
 * page's call. The first resolve or reject settles it; the page's side reads the answer back.
 */
public class Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile boolean rejected;
    private volatile Object value;

    public void resolve(Object result) {
        settle(false, result);
    }

    public void reject(Object error) {
        settle(true, error);
    }

    private synchronized void settle(boolean reject, Object result) {
        if (settled.getCount() == 0) {
            return;
        }
        rejected = reject;
        value = result;
        settled.countDown();
    }

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    public boolean isRejected() {
        return rejected;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Waits up to the given time for the native side to answer; true once settled.
     */
    public boolean await(long timeoutMs) throws InterruptedException {
        return settled.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
