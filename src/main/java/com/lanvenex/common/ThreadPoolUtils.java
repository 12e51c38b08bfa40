/*
 * Holds a shared static thread pool and one lazily started HandlerThread with a Handler on its
 * looper. execute submits work to the pool. The two getters create the thread and handler at most
 * once, using a volatile fast-path read followed by a re-check under the class lock. Both getters
 * share the same thread.
 */
package com.lanvenex.common;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Keep
public class ThreadPoolUtils {
	private static final String TAG = "IC-ThreadPoolUtils";
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * CPU count minus one, clamped to between 2 and 4. For example, 8 CPUs give 4 and 2 CPUs give
	 * 2. The maximum with 8 CPUs is 17.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
	private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE_TIME = 30;
	/**
	 * With this bounded queue of 64, threads beyond the core size start only once the queue is
	 * full. When the queue is full and all threads are busy, execute throws a
	 * RejectedExecutionException under the default policy.
	 */
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(64);
	private static ThreadPoolExecutor threadpool = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            workQueue);

	/**
	 * Volatile, so the unlocked reads in the getters see fully published objects.
	 */
	private static volatile HandlerThread sAsyncWorkThread;
	private static volatile Handler sAsyncWorkThreadPublicHandler;
	
	public static void execute(Runnable command) {
		threadpool.execute(command);
	}

	public static HandlerThread getAsyncWorkThread() {
		if (sAsyncWorkThread != null) {
			return sAsyncWorkThread;
		}
		synchronized (ThreadPoolUtils.class) {
			return getAsyncWorkThreadLocked();
		}
	}

	/**
	 * The caller must hold the class lock. The re-check covers another thread having created the
	 * thread between the fast check and the lock.
	 */
	private static HandlerThread getAsyncWorkThreadLocked() {
		if (sAsyncWorkThread != null) {
			return sAsyncWorkThread;
		}
		HandlerThread thread = new HandlerThread("IC-ThreadPoolUtils_AsyncWorkThread");
		thread.start();
		sAsyncWorkThread = thread;
		return thread;
	}

	public static Handler getAsyncWorkThreadPublicHandler() {
		if (sAsyncWorkThreadPublicHandler != null) {
			return sAsyncWorkThreadPublicHandler;
		}
		synchronized (ThreadPoolUtils.class) {
			if (sAsyncWorkThreadPublicHandler != null) {
				return sAsyncWorkThreadPublicHandler;
			}
			// The handler runs its messages on the shared work thread's looper. That thread has
			// already been started by the locked helper.
			return sAsyncWorkThreadPublicHandler = new Handler(getAsyncWorkThreadLocked().getLooper());
		}
	}
}
