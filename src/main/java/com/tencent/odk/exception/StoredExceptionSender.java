/*
 * Completes a stored send. On success it deletes the sent row through the manager and asks it to
 * send more; on failure it passes the record to the manager's onExceptionSendFailed.
 */
package com.tencent.odk.exception;

import android.content.Context;

import com.tencent.odk.client.utils.OdkLog;

class StoredExceptionSender extends ReportSender {

  final StoredExceptionJob outerJob;

  StoredExceptionSender(StoredExceptionJob outerJob) {
    this.outerJob = outerJob;
  }

  @Override
  public void onSuccess() {
    OdkLog.debug("send one stored exception " + outerJob.record + " successful");
    ExceptionReportManager manager =
        ExceptionReportManager.getInstance((Context) null);
    // Deleting before sending more keeps the sent row from being picked up again.
    manager.deleteStoredException(outerJob.record);
    manager.sendStoredExceptions();
  }

  @Override
  public void onFailure() {
    OdkLog.debug("send one stored exception " + outerJob.record + " failed");
    ExceptionReportManager
        .getInstance((Context) null).onExceptionSendFailed(outerJob.record);
  }

}
