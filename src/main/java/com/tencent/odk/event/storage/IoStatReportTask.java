/*
 * Runs once per statistics cycle to turn the collector's counters into an &-separated key=value
 * report. In run, the task stops and clears the scheduled flag when reporting is disabled or when
 * nothing was recorded. Otherwise it reschedules itself, captures the counters into a string and
 * resets them. It then stores that string through SqliteEventStore when no network is available,
 * or hands it to an IoStatUploadTask on the thread pool.
 */
package com.tencent.odk.event.storage;

import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.device.DeviceInfo2;
import com.tencent.odk.event.dispatch.NetworkMonitor;
import com.tencent.odk.event.dispatch.StatEngine;

import java.util.concurrent.TimeUnit;

class IoStatReportTask implements Runnable {
	final IoStatCollector owner;
		
	IoStatReportTask(IoStatCollector owner) {
		this.owner = owner;
	}
	
	/**
	 * Reads the collector's fields directly, so the string reflects the counters at the moment of
	 * building, before run resets them. Device, app and network details come first, then the
	 * stored event count, then the four counter groups.
	 */
	private String buildReportParams() {
		StringBuilder params = new StringBuilder(300).append("BossId=<BOSS_ID>&Pwd=<BOSS_PASSWORD>");

		params.append("&appkey=").append(CommonParams.getAppKey(owner.context));
		params.append("&omgid=").append(StatEngine.getInstance(owner.context).getDeviceId()).append("&android_id=")
				.append(CommonParams.getAndroidId(owner.context));
		params.append("&imei=").append(CommonParams.getImei(owner.context));
		params.append("&mac=").append(DeviceInfo2.getCachedDeviceId(owner.context));

		// Ampersands in device strings are replaced with hyphens so a value cannot split into an
		// extra parameter of the &-joined string.
		params.append("&model=").append(Build.MODEL.replaceAll("&", "-"));
		params.append("&mf=").append(Build.MANUFACTURER.replaceAll("&", "-"));
		params.append("&os=").append("1");
		params.append("&os_ver=").append(Build.VERSION.RELEASE);

		params.append("&sdk_ver=").append("5.1.9.020");
		params.append("&app_ver=").append(CommonParams.getAppVersion(owner.context));
		params.append("&ch=").append(StatConfig.getInstallchannel(owner.context));
		// Seconds since the epoch, from integer division of milliseconds by 1000.
		params.append("&cTime=").append(System.currentTimeMillis() / 1000);

		params.append("&rom=").append(Build.FINGERPRINT.replaceAll("&", "-"));
		params.append("&op=").append(DeviceInfo2.getSimOperator(owner.context));
		params.append("&cn=").append(DeviceInfo2.queryNetworkState(owner.context));
		params.append("&ct=").append(DeviceInfo2.getNetworkType(owner.context));

		params.append("&process_name=").append(DeviceInfo2.queryProcessName(owner.context));

		params.append("&availableRomSize=").append(DeviceInfo2.getRomAvailableSpace());
		
		// Taken from getStoredEventCount at report time rather than accumulated like the counters
		// below.
		params.append("&dbCount=").append(SqliteEventStore.getInstance(owner.context).getStoredEventCount());
		
		params.append("&insert_times=").append(owner.insertTimes);
		params.append("&real_insert_count=").append(owner.realInsertCount);
		params.append("&need_insert_count=").append(owner.needInsertCount);
		params.append("&insert_total_time=").append(owner.insertTotalTime);
		params.append("&insert_min_time=").append(owner.insertMinTime);
		params.append("&insert_max_time=").append(owner.insertMaxTime);
		params.append("&insert_ok_times=").append(owner.insertOkTimes);
		params.append("&insert_failed_times=").append(owner.insertFailedTimes);
		params.append("&insert_not_total_completed_times=").append(owner.insertNotTotalCompletedTimes);
				
		params.append("&update_times=").append(owner.updateTimes);
		params.append("&real_update_count=").append(owner.realUpdateCount);
		params.append("&need_update_count=").append(owner.needUpdateCount);
		params.append("&update_total_time=").append(owner.updateTotalTime);
		params.append("&update_min_time=").append(owner.updateMinTime);
		params.append("&update_max_time=").append(owner.updateMaxTime);
		params.append("&update_ok_times=").append(owner.updateOkTimes);
		params.append("&update_failed_times=").append(owner.updateFailedTimes);
		params.append("&update_not_total_completed_times=").append(owner.updateNotTotalCompletedTimes);
		
		params.append("&delete_times=").append(owner.deleteTimes);
		params.append("&real_delete_count=").append(owner.realDeleteCount);
		params.append("&need_delete_count=").append(owner.needDeleteCount);
		params.append("&delete_total_time=").append(owner.deleteTotalTime);
		params.append("&delete_min_time=").append(owner.deleteMinTime);
		params.append("&delete_max_time=").append(owner.deleteMaxTime);
		params.append("&delete_ok_times=").append(owner.deleteOkTimes);
		params.append("&delete_failed_times=").append(owner.deleteFailedTimes);
		params.append("&delete_not_total_completed_times=").append(owner.deleteNotTotalCompletedTimes);
		
		params.append("&query_times=").append(owner.queryTimes);
		params.append("&query_total_time=").append(owner.queryTotalTime);
		params.append("&query_min_time=").append(owner.queryMinTime);
		params.append("&query_max_time=").append(owner.queryMaxTime);
		params.append("&query_count=").append(owner.queryCount);
		params.append("&query_db_count=").append(owner.queryDbCount);
		
		// A fresh random number per report, so two reports with identical counters still differ.
		params.append("&_dc=").append(Math.random());
		String content = CommonUtils.sanitizeField(params.toString());
		OdkLog.debug("io stat : " + content);
		return content;
	}
	
	@Override
	public void run() {
		
		// Disabled reporting ends the cycle: clearing the flag without rescheduling lets the next
		// record call, after reporting is enabled again, start a new one.
		if(!StatEngine.getInstance(null).isEventReportEnabled()) {
			owner.scheduled.compareAndSet(true, false);
		}else if(owner.queryTimes==0&&owner.updateTimes==0&&owner.deleteTimes==0&&owner.insertTimes==0) {
			owner.scheduled.compareAndSet(true, false);
			OdkLog.debug("no sql operator, cancel io statistics");
		}else {
			// Rescheduling before building keeps the flag set, so record calls made during this
			// run do not schedule a second task.
			ThreadPools.checkPool.schedule(this, StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
			
			String content = buildReportParams();
			// Reset comes after the string is built, so the captured counters are not reported
			// again in the next cycle.
			owner.reset();
			
			// without network the report is stored for a later upload
			if (!NetworkMonitor.getInstance(owner.context).isNetworkAvailable()){
				SqliteEventStore.getInstance(owner.context).saveIoStatContent(content);
				return;
			}
			
			// The built string goes to ThreadPools.execute inside an upload task; the owner's
			// shared callback receives the HTTP result.
			IoStatUploadTask task = new IoStatUploadTask(this,content);
			ThreadPools.execute(task);
		}
	}
}
