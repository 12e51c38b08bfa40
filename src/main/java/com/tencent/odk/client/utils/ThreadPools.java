/*
 * Holds the executors the library shares: a sending pool used through execute, a database pool and
 * a scheduled check pool. All three are chosen once, when the class first loads. Executors
 * supplied through StatConfig are used if present; otherwise pools are built here with
 * NamedThreadFactory thread names. StatConfig must therefore be configured before anything touches
 * ThreadPools, and later changes are not picked up.
 */
package com.tencent.odk.client.utils;

import android.annotation.SuppressLint;

import com.tencent.odk.StatConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ThreadPools
{
	public final static ExecutorService   dbPool;   //存储用
	public final static ScheduledExecutorService checkPool;	// 检查任务用
	
	private final static ExecutorService sendDataPool;	//数据发送
	
	/*
	 * 线程池初始化
	 */
	static {
		
        ExecutorService sendDataTemp = StatConfig.getSendDataThreadPool();
		// Core and maximum size are both the configured send pool size; with a queue bounded only
		// by Integer.MAX_VALUE, the pool never grows past its core threads anyway.
		sendDataPool = (sendDataTemp == null ?
                    createThreadPool(StatConfig.getSendThreadPoolSize() , StatConfig.getSendThreadPoolSize() ,  Integer.MAX_VALUE , "odk_send_data_task", false) :
                    sendDataTemp);


        ExecutorService dbTemp = StatConfig.getDbOperatorThreadPool();
		// One thread with an effectively unbounded queue, so database tasks run one at a time in
		// the order they were submitted.
		dbPool = (dbTemp == null ? createThreadPool(1, 1, Integer.MAX_VALUE, "odk_db_task", false) : dbTemp);

        ScheduledExecutorService scheduledTemp = StatConfig.getCheckOperatorExecutor();
		checkPool = (scheduledTemp == null ? new ScheduledThreadPoolExecutor(1, createThreadFactory("odk_check_task")) : scheduledTemp);
	}
	
	//为可命名的异步任务创建ThreadFactory
	 private static ThreadFactory createThreadFactory(String threadName) {
	        return new NamedThreadFactory(threadName);
	}
	
	/**
	 * 创建线程池
	 * @param coreThreadCnt		核心线程数量
	 * @param maxThreadCnt		最大线程数量
	 * @param queueSize			任务队列的长度
	 * @param threadName		线程池名称
	 * @param isSchedThreadPool	为true时空闲线程不超时回收
	 */
    @SuppressLint("NewApi") 
	public static ThreadPoolExecutor createThreadPool(int coreThreadCnt, int maxThreadCnt , int queueSize , String threadName , boolean isSchedThreadPool){
    	// When isSchedThreadPool is true, idle threads are kept forever: keep-alive is 0 and core
    	// threads never time out. Otherwise idle threads, core ones included, end after 60
    	// seconds, so an unused pool drops to zero threads. allowCoreThreadTimeOut requires a
    	// positive keep-alive, which 60000 ms satisfies.
    	if(isSchedThreadPool) {
    		return new ThreadPoolExecutor(coreThreadCnt, maxThreadCnt,
    				0L, TimeUnit.MILLISECONDS,
    				new LinkedBlockingQueue<Runnable>(queueSize),
    				createThreadFactory(threadName));
    	} else {
    		ThreadPoolExecutor tempPoolExecutor = new ThreadPoolExecutor(coreThreadCnt, maxThreadCnt,
    				60000L, TimeUnit.MILLISECONDS,
    				new LinkedBlockingQueue<Runnable>(queueSize),
    				createThreadFactory(threadName));
    		tempPoolExecutor.allowCoreThreadTimeOut(true);
    		return tempPoolExecutor;
    	}

    }
    
    /**
     * 执行任务
     * @param command
     */
    public static void execute(Runnable command){
    	// A null command is ignored, and a rejection, such as from a shut-down pool, is logged
    	// instead of thrown to the caller.
    	if(command == null) {
    		return;
    	}
    	try {
			sendDataPool.execute(command);
		} catch (RejectedExecutionException e) {
			OdkLog.errorWithThrowable("executeHandleDataJob", e);
		}
    }


}
