package com.tencent.odk.event.storage;

import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.StatLog;

class IoStatCallback implements HttpCallback {
	final IoStatCollector owner;

	IoStatCallback(IoStatCollector owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int statusCode, String fail, Throwable cause) {
		if (statusCode != 200) {
			StatLog.warn("report io stat failed");
		}
	}
}
