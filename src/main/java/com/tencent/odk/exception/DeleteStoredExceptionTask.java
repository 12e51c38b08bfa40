/*
 * Deletes one stored exception record on the manager's executor.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.OdkLog;

class DeleteStoredExceptionTask implements Runnable {
    final ExceptionReportManager manager;
    final ExceptionRecord record;

    DeleteStoredExceptionTask(ExceptionReportManager manager, ExceptionRecord record) {
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        try {
            // storage is null until DelayedLoadTask sets it, and a delete that runs before then is
            // skipped. Only Exception is caught here, not every Throwable.
            if (this.manager.storage != null) {
                this.manager.storage.deleteException(record);
            }
        }catch (Exception e){
            OdkLog.errorWithThrowable("deleteStoredException",e);
        }

    }
}
