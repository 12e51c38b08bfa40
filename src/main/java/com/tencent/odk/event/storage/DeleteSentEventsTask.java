/*
 * Deletes a batch of sent events from the events table on the store's task queue, then adjusts the
 * store's counters and, when every event was removed, asks the store to send the next batch. Each
 * record's id comes from the record itself or, when that id is -1, from the store's idIndexMap,
 * which InsertEventsTask fills. A record that cannot be resolved is reported and left out of the
 * statement.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.List;

/**
 * Deletes events that were sent.
 */
class DeleteSentEventsTask extends StoreJob {
	final SqliteEventStore dao;
	final List events;

	DeleteSentEventsTask(SqliteEventStore dao, String desc, List es) {
		super(dao,desc);
		this.dao = dao;
		this.events = es;
		
	}

	@Override
	public void execute() {
		

		StringBuilder sb = new StringBuilder(100);
		sb.append("event_id in (");
		for (EventRecord m : (List<EventRecord>) events) {
			long eventId = m.getEventId();
			if (eventId == -1) {
				Long _id = (Long) dao.idIndexMap.get(m.getIndex());
				if(_id == null)
				{
					String msg = "delete event no this index : " + m.getIndex();
					OdkLog.warn(msg);
					ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7006, msg, dao.storedCount.get());
					continue;
				}
				eventId = _id;
			} 
			sb.append(eventId).append(",");
		}
		

		// Drops the comma after the last id, so "event_id in (5,7," becomes "event_id in (5,7"
		// before the closing bracket is added.
		sb.deleteCharAt(sb.length() - 1);
		String selcetion = sb.append(")").toString();
		
		long s = System.nanoTime();
		int count = dao.db.delete("events", selcetion, null);
		
		long now = System.nanoTime();
		// Both counters fall by the rows actually deleted, so every deleted event is taken to have
		// been counted as sending.
		dao.storedCount.getAndAdd(-count);
		dao.sendingCount.getAndAdd(-count);

		long cs = CommonUtils.bytesToMegabytes(now - s);
		IoStatCollector.onDelete(dao.appContext, events.size(), count, cs);
		if (cs > ReportLimits.getSlowThresholdMs()) {
			ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "deleteSentEvent excute too long  " + cs + " ms", dao.storedCount.get());
		}

		// Example: three records, one with an unresolved index, give "event_id in (5,7)" and count
		// 2. Since 2 differs from 3, the mismatch is reported and no further send is queued.
		if (count != events.size()) {
			String msg = "delete events failed , need delte count is  " + events.size() + " real delete count is " + count + " ,where " + selcetion;
			OdkLog.debug(msg);
			ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7006, msg, dao.storedCount.get());
		} else {
			// Send event after deleting is successful.
			dao.sendStoredEvents();
			OdkLog.debug("delete events successful , where " + selcetion);
		}
	}
}
