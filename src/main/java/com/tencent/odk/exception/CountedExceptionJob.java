/*
 * Builds a type 2 exception report that also carries a caller-supplied count. It reuses the
 * parent's whole report and appends "&count=" with the value given to the constructor.
 */
package com.tencent.odk.exception;

import android.content.Context;

public class CountedExceptionJob extends ExceptionJob {
  private long count = 0;

  public CountedExceptionJob(
      Context ctx, Throwable ex, int errorCode, String threadName, String errorMsg, long count) {
    // Type 2 selects the second request prefix in the parent's builder and turns on the package,
    // memory and process fields.
    super(ctx, ex, errorCode, threadName, errorMsg, 2);
    this.count = count;
  }

  @Override
  protected StringBuilder buildReportData(Context ctx, String stackTrace, String errorMsg,
                                          String processName, int processId, int exceptionType) {
    StringBuilder sb =
        super.buildReportData(ctx, stackTrace, errorMsg, processName, processId, exceptionType);
    sb.append("&count=");
    sb.append(count);
    return sb;
  }

}
