/*
 * Writes a batch of events to the events table inside one transaction on the store's task queue.
 * For each new row it records the event's temporary index in idIndexMap, so later delete and
 * recover tasks can find rows whose event id is -1. The replace flag, which storeEvents sets for
 * events stored as already sending, also raises sendingCount. After the batch, the elapsed time
 * goes to IoStatCollector and is checked against the slow threshold, and a store at or above its
 * maximum size queues overflow cleanup.
 */
package com.tencent.odk.event.storage;

import android.content.ContentValues;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.List;

/**
 * Inserts a batch of events in one transaction.
 */
class InsertEventsTask extends StoreJob {
	final SqliteEventStore dao;
	final List events;
	final boolean replace;

	InsertEventsTask(SqliteEventStore dao, String desc, List es, boolean replace) {
		super(dao, desc);
		this.dao = dao;
		this.events = es;
		this.replace = replace;
	}

	/**
	 * One ContentValues is reused for every row; all four columns are overwritten on each pass, so
	 * no value carries over from the previous event. An exception stops the loop and skips
	 * setTransactionSuccessful, so endTransaction rolls the batch back. The returned count still
	 * holds the rows inserted before the failure.
	 */
	public int insertEvents(List events, boolean replace, ContentValues cv) {
		int insertCount = 0;
		try {
			dao.db.beginTransaction();
			for (EventRecord m : (List<EventRecord>) events) {
				cv.put("content", SqliteEventStore.encodeContent(m.getContent()));
				cv.put("send_count", m.getSendCount());
				cv.put("status", m.getStatus());
				cv.put("timestamp", m.getTimestamp());
				long id = dao.db.insertOrThrow("events", null, cv);
				if (id != -1) {
					dao.storedCount.getAndIncrement();
					if (replace) {
						dao.sendingCount.getAndIncrement();
					}
					dao.idIndexMap.put(m.getIndex(), id);
					OdkLog.debug("insert " + m.getContent() + " send_count " + cv.getAsInteger("send_count") + "id : " + id + " index : " + m.getIndex() + " sussccessful");
					++insertCount;
				} else {
					String msg = "insert failed ,  ei: " + CommonUtils.extractEi(m.getContent());
					OdkLog.error(msg);
					ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7006, msg, dao.storedCount.get());
				}
			}
			dao.db.setTransactionSuccessful();
		} catch (Exception e) {
			String msg = "insertEventsSync error: " + e;
			OdkLog.errorWithThrowable(msg, e);
			ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(e, 7003, msg, dao.storedCount.get());
		} finally {
			try {
				dao.db.endTransaction();
			} catch (Exception e) {
				OdkLog.warnWithThrowable("insertEventsSync", e);
			}
		}
		return insertCount;
	}

	@Override
	public void execute() {
		ContentValues cv = new ContentValues(4);
		long s = System.nanoTime();
		int insertCount = insertEvents(events, replace, cv);
		long cs = CommonUtils.bytesToMegabytes(System.nanoTime() - s);

		IoStatCollector.onInsert(dao.appContext, events.size(), insertCount, cs);
		if (cs > ReportLimits.getSlowThresholdMs()) {
			ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "insertEvent excute too long  " + cs + " ms", dao.storedCount.get());
		}

		// clearOverData repeats this check itself, so a cleanup queued here does nothing if the
		// count has dropped by the time it runs.
		if (dao.storedCount.get() >= StatConfig.getMaxStoreEventCount()) {
			dao.clearOverDataAsync();
		}
	}
}
