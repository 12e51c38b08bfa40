package com.lanvenex.cast.base.utils.thread.pool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanvenex.cast.base.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * Simplified thread pool management.
 * </pre>
 */
public class ThreadUtils {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final ScheduledExecutorService scheduledPool;
    public static final ThreadPoolExecutor networkPool;
    public static final ThreadPoolExecutor ioPool;

    private static final Handler workerHandler;
    private static final Handler mainHandler;
    private static HashMap<Runnable, List<ScheduledFuture<?>>> scheduledTasks;

    static {
        // Core size 0, so the scheduled pool keeps no idle threads and runs tasks on threads
        // created as needed.
        scheduledPool = new ScheduledThreadPoolExecutor(0, new NamedThreadFactory("ThreadPool"));
        // With an unbounded queue a ThreadPoolExecutor never grows past its core size, so the
        // maximum here has no effect.
        networkPool = new ThreadPoolExecutor(CPU_COUNT, 2 * CPU_COUNT,
                10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("NetworkPool"));
        // Unbounded queue with core size 1 means IO tasks run on one thread, one after another;
        // core timeout lets it exit after 10 seconds idle.
        ioPool = new ThreadPoolExecutor(1, 4 * CPU_COUNT,
                10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("IOPool"));
        ioPool.allowCoreThreadTimeOut(true);

        // Single background looper thread; tasks posted to workerHandler run one at a time in post
        // order.
        HandlerThread workerThread = new HandlerThread("ThreadPool-Worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        scheduledTasks = new HashMap<>();
    }

    /**
     * Execute a task.
     *
     */
    public static void execute(Runnable task) {
        // Null tasks are ignored, and rejection or other failures are logged instead of thrown.
        if (task == null) {
            return;
        }
        try {
            scheduledPool.execute(task);
        } catch (Throwable throwable) {
            Logger.logError("ThreadPool", "execute " + task + " with something wrong :" + throwable);
        }
    }


    /**
     * Execute a task with delay.
     *
     */
    public static void executeDelayed(Runnable task, long delayInMilliseconds) {
        scheduleTask(task, delayInMilliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Execute task on UI Thread.
     *
     * @param task the task to execute
     */
    public static void runOnMainThread(Runnable task) {
        if (task == null) {
            return;
        }
        mainHandler.post(task);
    }

    /**
     * Remove a task that on UI Thread.
     *
     * @param task the task to remove.
     */
    public static void removeMainCallbacks(Runnable task) {
        if (task == null) {
            return;
        }
        mainHandler.removeCallbacks(task);
    }

    /**
     * Remove a task that on Worker Thread.
     *
     * @param task the task to remove.
     */
    public static void removeWorkerCallbacks(Runnable task) {
        workerHandler.removeCallbacks(task);
    }

    /**
     * Execute a scheduled task.
     * <p>
     * usage: cancel with task instance.
     * <pre>
     * final Runnable task = new Runnable() {
     *    public void run() {
     *     }
     * }
     *
     * // schedule.
     * ThreadUtils.scheduleTask(task, delay, unit);
     *
     * // cancel
     * ThreadUtils.cancelTask(task);
     * </pre>
     *
     * @param command     the command to execute
     * @param delay       the time from now to delay execution
     * @param unit        the time unit of the delay parameter
     */
    public static void scheduleTask(Runnable command, long delay, TimeUnit unit) {
        if (command == null) {
            return;
        }

        // Zero or negative delays run right away and are not tracked, so cancelTask cannot stop
        // them.
        if (delay <= 0) {
            execute(command);
            return;
        }

        try {
            // The wrapper, not the command, is scheduled so it can prune the tracking list after
            // the run; the map is still keyed by the original command.
            ScheduledTaskWrapper wrapper = new ScheduledTaskWrapper(command);
            ScheduledFuture<?> future = scheduledPool.schedule(wrapper, delay, unit);
            // Scheduling the same command several times stores every future under one key, so one
            // cancel stops them all.
            synchronized (ThreadUtils.class) {
                wrapper.future = future;
                if (wrapper.finished) {
                    return;
                }
                List<ScheduledFuture<?>> tempRunnableList = scheduledTasks.get(command);
                if (tempRunnableList == null) {
                    tempRunnableList = new ArrayList<>();
                    scheduledTasks.put(command, tempRunnableList);
                }
                tempRunnableList.add(future);
            }
        } catch (Throwable t) {
            Logger.logError("ThreadPool", "execute " + command + " with something wrong :" + t);
        }
    }

    /**
     * Wrapper.
     */
    private static class ScheduledTaskWrapper implements Runnable {

        private Runnable task;
        private ScheduledFuture<?> future;
        private boolean finished;

        public ScheduledTaskWrapper(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                // If the task throws, pruning is skipped and the entry stays until cancelled or
                // pruned by a later run.
                task.run();
                // 如果任务已经执行完成，则不需要保留修饰的任务
                // 更新即将要执行的任务
                synchronized (ThreadUtils.class) {
                    finished = true;
                    // This run's own future is not done yet while run() is executing, so it is
                    // matched by identity and removed here.
                    List<ScheduledFuture<?>> tempRunnableList = scheduledTasks.get(task);
                    if (tempRunnableList != null && !tempRunnableList.isEmpty()) {
                        for (Iterator<ScheduledFuture<?>> iterator = tempRunnableList.iterator(); iterator.hasNext(); ) {
                            ScheduledFuture<?> scheduledFuture = iterator.next();
                            // 任务已经完成了，被取消了，都从列表中删掉
                            if (scheduledFuture == future || scheduledFuture.isDone() || scheduledFuture.isCancelled()) {
                                iterator.remove();
                            }
                            // 否则的话，说明任务还在等待执行，什么也不做
                        }
                        // The key is dropped once no futures remain, so the map does not hold on
                        // to finished commands.
                        if (tempRunnableList.isEmpty()) {
                            scheduledTasks.remove(task);
                        }
                    }
                }
            }
        }
    }

    /**
     * Execute a task in Worker Thread.
     * </p>
     * usage: cancel with task instance.
     * <pre>
     * final Runnable task = new Runnable() {
     *    public void run() {
     *     }
     * }
     *
     * // run on worker thread.
     * ThreadUtils.runOnWorkerThread(task);
     *
     * // remove task on worker thread.
     * ThreadUtils.removeWorkerCallbacks(task);
     * </pre>
     *
     * @param task the task to execute
     */
    public static void runOnWorkerThread(Runnable task) {
        if (task == null) {
            return;
        }
        // A null task is ignored; the post is not tracked and is removed only through
        // removeWorkerCallbacks.
        workerHandler.post(task);
    }

    /**
     * Execute a task in UI Thread with delay.
     *
     * @param task   the task to execute
     * @param delayInMilliseconds the time in milliseconds from now to delay execution
     */
    public static void runOnMainThreadDelayed(Runnable task, long delayInMilliseconds) {
        if (task == null) {
            return;
        }
        mainHandler.postDelayed(task, delayInMilliseconds);
    }

    /**
     * Cancel a scheduled task without interrupting it.
     *
     * @param task the task to cancel.
     * @see #scheduleTask(Runnable, long, TimeUnit)
     */
    public static void cancelTask(Runnable task) {
        cancelScheduled(task, false);
    }

    /**
     * 取消一个延迟任务
     *
     * @param task             要执行的任务
     * @param mayInterruptIfRunning 其他参数设为false，表示不支持阻塞任务的中断，否则将中断正在执行的任务
     * @see #scheduleTask(Runnable, long, TimeUnit)
     */
    public static void cancelScheduled(Runnable task, boolean mayInterruptIfRunning) {
        if (task == null) {
            return;
        }

        synchronized (ThreadUtils.class) {
            // Removing the entry first means a concurrent prune in ScheduledTaskWrapper finds
            // nothing to update.
            List<ScheduledFuture<?>> futures = scheduledTasks.remove(task);
            if (futures == null || futures.isEmpty()) {
                return;
            }
            Iterator<ScheduledFuture<?>> iterator = futures.iterator();
            while (iterator.hasNext()) {
                ScheduledFuture<?> future = iterator.next();
                // Cancelling an already-finished future does nothing, so mixed lists are fine.
                future.cancel(mayInterruptIfRunning);
            }
            futures.clear();
        }
    }

    /**
     * Execute a task with delayed in Worker Thread.
     *
     * @param task   the task to execute
     * @param delayInMilliseconds the time in milliseconds from now to delay execution
     * @see #runOnWorkerThread(Runnable)
     */
    public static void runOnWorkerThreadDelayed(Runnable task, long delayInMilliseconds) {
        if (task == null) {
            return;
        }
        // Zero or negative delays post immediately instead of delaying.
        if (delayInMilliseconds <= 0) {
            workerHandler.post(task);
        } else {
            workerHandler.postDelayed(task, delayInMilliseconds);
        }
    }
}
