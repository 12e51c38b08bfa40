/*
 * Marks one exception record as failed to send in the manager's storage, on the manager's
 * executor.
 */
package com.tencent.odk.exception;

import com.tencent.odk.client.utils.OdkLog;

class SendFailedTask implements Runnable {
    final ExceptionReportManager manager;
    final ExceptionRecord record;
    SendFailedTask(ExceptionReportManager manager, ExceptionRecord record){
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        try {
            // Does nothing while storage is null. Errors, including Throwables that are not
            // Exceptions, are logged and dropped.
            if (this.manager.storage != null) {
                this.manager.storage.markSendFailed(record);
            }
        }catch (Throwable t){
            OdkLog.errorWithThrowable("onExceptionSendFailed",t);
        }

    }
}
