/*
 * Handles the result of sending a fresh exception from ExceptionJob. Success asks the manager to
 * send stored exceptions. Failure removes the md5 from pendingSet, so a later occurrence can send
 * again, and hands the job's record to the manager for storage.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.OdkLog;

class SingleExceptionSendJob extends ReportSender {

  final String exceptionText;
  final ExceptionJob outerJob;

  SingleExceptionSendJob(ExceptionJob outerJob, String exceptionText) {
    this.outerJob = outerJob;
    this.exceptionText = exceptionText;
  }

  @Override
  public void onSuccess() {

    OdkLog.debug("send one exception " + exceptionText + " successful ");
    ExceptionReportManager manager =
        ExceptionReportManager.getInstance(outerJob.context);
    manager.sendStoredExceptions();

  }

  @Override
  public void onFailure() {

    OdkLog.debug("send one exception " + exceptionText + " failed ");

    ExceptionReportManager report =
        ExceptionReportManager.getInstance(outerJob.context);
    synchronized (report.pendingSet) {
      report.pendingSet.remove(outerJob.md5);
    }
    // The record holds reportData without frequency and time; those are appended again when the
    // stored record is sent.
    ExceptionRecord record = outerJob.buildRecord(outerJob.reportData);
    ExceptionReportManager.getInstance(outerJob.context)
        .insertException(record);

  }
}
