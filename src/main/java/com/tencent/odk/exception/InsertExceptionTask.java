/*
 * Saves one exception record through the manager's storage, on the manager's executor.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.OdkLog;

class InsertExceptionTask implements Runnable {
    final ExceptionReportManager manager;
    final ExceptionRecord record;
    InsertExceptionTask(ExceptionReportManager manager, ExceptionRecord record){
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        try {
            // Skipped whenever storage is still null, so that record is not saved. Any Throwable
            // is logged and dropped.
            if (this.manager.storage != null) {
                this.manager.storage.saveException(record);
            }
        }catch (Throwable t){
            OdkLog.errorWithThrowable("insertException",t);
        }

    }
}
