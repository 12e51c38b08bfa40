/*
 * Receives the result of an I/O statistics upload and logs a warning when the status code is
 * anything other than 200; the fail text and cause are not used.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.ResultCallback;
import com.tencent.odk.client.utils.OdkLog;

class IoStatCallback implements ResultCallback {
	final IoStatCollector owner;

	IoStatCallback(IoStatCollector owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int statusCode, String fail, Throwable cause) {
		if (statusCode != 200) {
			OdkLog.warn("report io stat failed");
		}
	}
}
