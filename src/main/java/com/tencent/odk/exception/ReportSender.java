/*
 * Base class for report senders. send queues an HttpReportTask on the shared thread pool, and the
 * result comes back through callback to the subclass's onSuccess or onFailure.
 */
package com.tencent.odk.exception;

import android.text.TextUtils;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;
import com.tencent.odk.client.utils.ThreadPools;

public abstract class ReportSender {
  ResultCallback callback = new ReportCallback(this);

  public void send(String dataString) {
    // Null or empty data is dropped, and neither hook is called.
    if (TextUtils.isEmpty(dataString)) {
      return;
    }

    try {
      ThreadPools.execute(new HttpReportTask(this, dataString));
    } catch (Throwable e) {
      OdkLog.errorWithThrowable("report error sendData", e);
    }
  }

  public abstract void onSuccess();

  public abstract void onFailure();

}
