/*
 * Sets a list of events back to status 1, the waiting status that queryEvents reads, on the
 * store's task queue. Ids come from each record or, when that id is -1, from idIndexMap;
 * unresolved records are reported and skipped. The number of rows changed is compared with count,
 * the list size passed by recoverSendingEvents, and sendingCount is lowered by the rows actually
 * changed.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.List;

/**
 * Sets the given sending events back to waiting.
 */
class RecoverSendingEventsTask extends StoreJob {
	final SqliteEventStore dao;
	final List events;
	final int count;

	RecoverSendingEventsTask(SqliteEventStore dao, String desc, List es,
			int count) {
		super(dao,desc);
		this.dao = dao;
		this.events = es;
		this.count = count;

	}

	@Override
	public void execute() {
		StringBuilder sb = new StringBuilder();
		sb.append("event_id in (");
		for (EventRecord m : (List<EventRecord>) events) {
			long eventId = m.getEventId();
			if (eventId == -1) {
				Long _id = (Long) dao.idIndexMap.get(m.getIndex());
				if (_id == null) {
					String msg = "recovery event no this index : "
							+ m.getIndex();
					OdkLog.warn(msg);
					ExceptionReportManager.getInstance(
							StatEngine.getAppContext()).reportExceptionWithTime(null,
							7006,
							msg, dao.storedCount.get());
					continue;
				}
				eventId = _id;
			}
			sb.append(eventId).append(",");
		}

		// Only a trailing comma is removed; when no id was added the list stays "in ()".
		if (sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
		String selcetion = sb.append(")").toString();

		// statusValues is the store's shared ContentValues; writing status here overwrites
		// whatever recoverAllSendingEvents or an earlier task left in it.
		dao.statusValues.put("status",
				1);

		long s = System.nanoTime();
		int update = dao.db.update("events", dao.statusValues,
				selcetion, null);
		long now = System.nanoTime();

		// Example: five events, one with an index that cannot be resolved, update at most four
		// rows. Since 4 differs from count 5, the mismatch is reported.
		if (update != count) {
			String msg = "recoverySendingEvent failed，need update count is "
					+ count + " real update size = " + update + " where : "
					+ selcetion;
			OdkLog.warn(msg);
			ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7006, msg, dao.storedCount.get());
		} else {
			OdkLog.debug("set " + selcetion + " no send successful ");
		}

		dao.sendingCount.getAndAdd(-update);

		long cs = CommonUtils.bytesToMegabytes(now - s);
		IoStatCollector.onUpdate(dao.appContext, count, update, cs);
		if (cs > ReportLimits.getSlowThresholdMs()) {
			ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "recoverySendingEvent list excute too long  "	+ cs + " ms", dao.storedCount.get());
		}
	}
}
