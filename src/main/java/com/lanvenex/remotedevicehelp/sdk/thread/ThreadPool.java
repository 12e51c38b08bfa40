/*
 * Builds executors whose threads come from a CustomThreadFactory given the name; both kinds queue
 * tasks without bound.
 */
package com.lanvenex.remotedevicehelp.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {

	public static ExecutorService newSinglePool(String name) {
		return Executors.newSingleThreadExecutor(new CustomThreadFactory(name));
	}

	/**
	 * nThreads must be positive, or Executors throws IllegalArgumentException.
	 */
	public static ExecutorService newFixedPool(String name, int nThreads) {
		ThreadFactory threadFactory = new CustomThreadFactory(name);
		return Executors.newFixedThreadPool(nThreads, threadFactory);
	}
}
