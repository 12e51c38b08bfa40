/*
 * Posts one report payload to the configured report URL and passes the HTTP outcome to the
 * sender's callback. Errors thrown while starting the post are logged, not rethrown.
 */
package com.tencent.odk.exception;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.client.utils.OdkLog;

class HttpReportTask implements Runnable {
  final String payload;
  final ReportSender sender;

  HttpReportTask(ReportSender sender, String payload) {
    this.sender = sender;
    this.payload = payload;
  }

  @Override
  public void run() {
    try {
      // getBytes uses the platform default charset.
      HttpSender.sendPostWithCallback(StatConfig.getBossReportUrl(), payload.getBytes(), sender.callback);
    } catch (Throwable e) {
      OdkLog.errorWithThrowable("report error http excute", e);
    }
  }
}
