/*
 * Thread factory that names each thread with a fixed prefix, "#" and an atomic counter starting at
 * 1, such as odk_db_task#1 and then odk_db_task#2, so names stay distinct even when threads are
 * created concurrently.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 有名的线程创建工厂类
 */
final class NamedThreadFactory  implements ThreadFactory{
	 private final AtomicInteger threadCount; //线程序号计数器，从1开始
	 final String threadName;
	 
     NamedThreadFactory(final String threadName){
    	 super();
    	 this.threadName = threadName;
    	 this.threadCount = new AtomicInteger(1);
     }
	 
	 //线程名为 名称#序号
	 @Override
	 public Thread newThread(Runnable r){
		 return new Thread(r , this.threadName +"#" + this.threadCount.getAndIncrement());
	 }
}
