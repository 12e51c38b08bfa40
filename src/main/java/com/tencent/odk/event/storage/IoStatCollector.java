/*
 * Accumulates counts and timings of storage insert, update, delete and query operations in one
 * shared instance, then hands them to a periodic report task. Callers use the static on* methods,
 * which record only while event reporting is enabled in the engine. A record call that finds the
 * scheduled flag clear schedules an IoStatReportTask one statistics cycle later. That task reads
 * these package-visible counters, builds a report and calls reset before the next cycle. The flag
 * stays set while the task keeps rescheduling itself, so later record calls do not queue duplicate
 * tasks.
 */
package com.tencent.odk.event.storage;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.ResultCallback;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.event.dispatch.StatEngine;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IoStatCollector {
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully constructed instance.
	 */
	private volatile static IoStatCollector instance;
	Context context;

	/**
	 * True while a report task is pending; the record methods set it and the report task clears it
	 * when it stops rescheduling.
	 */
	AtomicBoolean scheduled = new AtomicBoolean(false);

	int insertTimes = 0;
	int realInsertCount = 0;
	int needInsertCount = 0;
	long insertTotalTime = 0;
	/**
	 * Zero here means no insert has been recorded yet in this cycle; the min checks treat it as
	 * unset.
	 */
	long insertMinTime = 0;
	long insertMaxTime = 0;
	int insertOkTimes = 0;
	int insertFailedTimes = 0;
	int insertNotTotalCompletedTimes = 0;

	int updateTimes = 0;
	int needUpdateCount = 0;
	int realUpdateCount = 0;
	long updateTotalTime = 0;
	long updateMinTime = 0;
	long updateMaxTime = 0;
	int updateOkTimes = 0;
	int updateFailedTimes = 0;
	int updateNotTotalCompletedTimes = 0;

	int deleteTimes = 0;
	int needDeleteCount = 0;
	int realDeleteCount = 0;
	long deleteTotalTime = 0;
	long deleteMinTime = 0;
	long deleteMaxTime = 0;
	int deleteOkTimes = 0;
	int deleteFailedTimes = 0;
	int deleteNotTotalCompletedTimes = 0;

	int queryTimes = 0;
	int queryCount = 0;
	long queryTotalTime = 0;
	long queryMinTime = 0;
	long queryMaxTime = 0;
	int queryDbCount = 0;

	/**
	 * One callback is shared by every upload from this collector; it only logs failed status
	 * codes.
	 */
	ResultCallback callback = new IoStatCallback(this);

	private IoStatCollector(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept; contexts passed in later calls are ignored once the
	 * instance exists.
	 */
	public static IoStatCollector getInstance(Context context) {
		if (instance == null) {
			synchronized (IoStatCollector.class) {
				if (instance == null) {
					instance = new IoStatCollector(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Clears every counter, including min and max, back to zero so the next cycle's first sample
	 * sets the minimum; the scheduled flag is left unchanged.
	 */
	final void reset() {
		insertTimes = 0;
		realInsertCount = 0;
		needInsertCount = 0;
		insertTotalTime = 0;
		insertMinTime = 0;
		insertMaxTime = 0;
		insertOkTimes = 0;
		insertFailedTimes = 0;
		insertNotTotalCompletedTimes = 0;

		updateTimes = 0;
		needUpdateCount = 0;
		realUpdateCount = 0;
		updateTotalTime = 0;
		updateMinTime = 0;
		updateMaxTime = 0;
		updateOkTimes = 0;
		updateFailedTimes = 0;
		updateNotTotalCompletedTimes = 0;

		deleteTimes = 0;
		needDeleteCount = 0;
		realDeleteCount = 0;
		deleteTotalTime = 0;
		deleteMinTime = 0;
		deleteMaxTime = 0;
		deleteOkTimes = 0;
		deleteFailedTimes = 0;
		deleteNotTotalCompletedTimes = 0;

		queryTimes = 0;

		queryCount = 0;
		queryTotalTime = 0;
		queryMinTime = 0;
		queryMaxTime = 0;
		queryDbCount = 0;
	}

	/**
	 * Adds one insert batch to the cycle totals and classifies it by comparing the two counts.
	 * With need 10, real 10 counts as ok, real 0 as failed and real 4 as not totally completed.
	 * Need 0 with real 0 counts as ok, because equality is checked first.
	 */
	private void recordInsert(int needInsertCount, int realInsertCount, long costTime) {
		// the first recorded operation starts the periodic report
		if (scheduled.compareAndSet(false, true)) {
			OdkLog.debug("begin io stat");
			ThreadPools.checkPool.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
		}
		
		insertTimes++;
		
		insertTotalTime+=costTime;
		
		this.needInsertCount+=needInsertCount;
		
		this.realInsertCount+=realInsertCount;
		
		if(costTime>insertMaxTime) {
			insertMaxTime = costTime;
		}
		// A zero minimum means unset, so the first sample always replaces it: costs 5, 3 and 8
		// leave min 3, max 8 and total 16.
		if(costTime<insertMinTime||insertMinTime==0) {
			insertMinTime = costTime;
		}
		
		if(needInsertCount==realInsertCount) {
			this.insertOkTimes++;
		}else if(realInsertCount==0) {
			this.insertFailedTimes++;
		}else {
			this.insertNotTotalCompletedTimes++;
		}
	}
	
	/**
	 * Queries get no ok or failed split; queryCount and queryDbCount are simply summed per call,
	 * and min and max follow the same zero-as-unset rule.
	 */
	private void recordQuery(int queryCount, long costTime,long queryDbCount) {
		if (scheduled.compareAndSet(false, true)) {
			OdkLog.debug("begin io stat");
			ThreadPools.checkPool.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
		}
		
		queryTimes++;
		
		queryTotalTime+=costTime;
		this.queryDbCount += queryDbCount;
		this.queryCount+=queryCount;
		if(costTime>queryMaxTime) {
			queryMaxTime = costTime;
		}
		if(costTime<queryMinTime||queryMinTime==0) {
			queryMinTime = costTime;
		}
	}
	
	/**
	 * Checks the engine flag on every call, so while event reporting is disabled nothing is
	 * recorded and no report is scheduled.
	 */
	public static void onInsert(Context context,int needInsertCount, int realInsertCount, long costTime) {
		if (StatEngine.getInstance(context).isEventReportEnabled()) {
			IoStatCollector.getInstance(context).recordInsert(needInsertCount, realInsertCount, costTime);
		}
	}
	
	
	public static void onQuery(Context context,int queryCount, long costTime,long queryDbCount) {
		if (StatEngine.getInstance(context).isEventReportEnabled()) {
			IoStatCollector.getInstance(context).recordQuery(queryCount, costTime, queryDbCount);
		}
	}
	
	/**
	 * Same scheme as recordInsert, applied to the update counters, including the ok, failed and
	 * partially completed split.
	 */
	private void recordUpdate(int needUpdateCount, int realUpdateCount, long costTime) {
		if (scheduled.compareAndSet(false, true)) {
			OdkLog.debug("begin io stat");
			ThreadPools.checkPool.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
		}
		
		updateTimes++;
		
		updateTotalTime+=costTime;
		this.needUpdateCount+=needUpdateCount;
		
		this.realUpdateCount+=realUpdateCount;
		
		if(costTime>updateMaxTime) {
			updateMaxTime = costTime;
		}
		if(costTime<updateMinTime||updateMinTime==0) {
			updateMinTime = costTime;
		}
		
		if(needUpdateCount==realUpdateCount) {
			updateOkTimes++;
		}else if(realUpdateCount==0) {
			updateFailedTimes++;
		}else {
			updateNotTotalCompletedTimes++;
		}
	}
	
	public static void onUpdate(Context context,int needUpdateCount, int realUpdateCount, long costTime) {
		if (StatEngine.getInstance(context).isEventReportEnabled()) {
			IoStatCollector.getInstance(context).recordUpdate(needUpdateCount, realUpdateCount, costTime);
		}
	}
	
	/**
	 * Same scheme as recordInsert, applied to the delete counters.
	 */
	private void recordDelete(int needDeleteCount, int realDeleteCount, long costTime) {
		if (scheduled.compareAndSet(false, true)) {
			OdkLog.debug("begin io stat");
			ThreadPools.checkPool.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
		}
		deleteTimes++;
		
		deleteTotalTime+=costTime;
		
		this.needDeleteCount+=needDeleteCount;
		this.realDeleteCount+=realDeleteCount;
		
		if(costTime>deleteMaxTime) {
			deleteMaxTime = costTime;
		}
		if(costTime<deleteMinTime||deleteMinTime==0) {
			deleteMinTime = costTime;
		}
		
		if(needDeleteCount==realDeleteCount) {
			this.deleteOkTimes++;
		}else if(realDeleteCount==0) {
			this.deleteFailedTimes++;
		}else {
			this.deleteNotTotalCompletedTimes++;
		}
	}
	
	public static void onDelete(Context context,int needDeleteCount, int realDeleteCount, long costTime) {
		if (StatEngine.getInstance(context).isEventReportEnabled()) {
			IoStatCollector.getInstance(context).recordDelete(needDeleteCount, realDeleteCount, costTime);
		}
	}

}
