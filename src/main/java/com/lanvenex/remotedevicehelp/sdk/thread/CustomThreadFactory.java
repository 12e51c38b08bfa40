/*
 * Thread factory for executors: every thread gets the name passed in and runs as a daemon.
 */
package com.lanvenex.remotedevicehelp.sdk.thread;

import java.util.concurrent.ThreadFactory;

/**
 * Gives every thread it creates the same name, so the pool's threads can be told apart in dumps.
 */
public class CustomThreadFactory implements ThreadFactory {
    private final String mName;

    public CustomThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // No counter is appended, so all threads from one factory carry exactly mName.
        Thread thread = new Thread(r, mName);
        // Pool threads must not keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    }
}
