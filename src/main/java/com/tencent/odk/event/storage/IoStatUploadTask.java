/*
 * Sends one built report string as a POST body to the configured report URL, checking again at
 * send time that event reporting is still enabled. Any throwable is caught and logged so it does
 * not escape the pool thread.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.dispatch.StatEngine;

class IoStatUploadTask implements Runnable {
	final IoStatReportTask task;
	final String content;
	
	IoStatUploadTask(IoStatReportTask task,String content) {
		this.task = task;
		this.content = content;
	}

	@Override
	public void run() {
		try {
			if (StatEngine.getInstance(null).isEventReportEnabled()) {
				HttpSender.sendPostWithCallback(StatConfig.getBossReportUrl(), content.getBytes(), task.owner.callback);
			}
		} catch (Throwable e) {
			OdkLog.errorWithThrowable("report event stat http excute", e);
		}
	}
}
