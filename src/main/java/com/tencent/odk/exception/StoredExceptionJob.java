/*
 * Sends one stored exception. run takes the next row not already in flight from the db helper,
 * rebuilds its report with the row's times count and last occurrence time, and sends it through a
 * StoredExceptionSender. The fetched record is kept in the record field so the sender can delete
 * or release it afterwards.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.OdkLog;

/**
 * 发送已经存储的异常
 */
public class StoredExceptionJob implements Runnable {

  ExceptionRecord record;
  private ExceptionDbHelper dbHelper;

  public StoredExceptionJob(ExceptionDbHelper dbHelper) {

    this.dbHelper = dbHelper;
  }

  private String buildParams(ExceptionRecord record) {
    String params =
        ExceptionJob.appendFrequencyAndTime(record.getContent(), record.getLastOccurTime(),
            record.getTimes());
    return params;
  }

  @Override
  public void run() {
    try {
      ExceptionRecord record = dbHelper.getOneStoredException();
      this.record = record;

      // Null when the database is not ready, every row is in flight or the table is empty; nothing
      // is sent then.
      if (record == null) {
        return;
      }

      String params = buildParams(record);

      StoredExceptionSender outerJob = new StoredExceptionSender(this);

      outerJob.send(params);

    } catch (Throwable e) {
      OdkLog.errorWithThrowable("SendStoredExceptionJob", e);
    }
  }
}
