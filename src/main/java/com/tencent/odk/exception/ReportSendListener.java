/*
 * A network listener that asks the manager to send stored exceptions only when the new state
 * equals 1; the old state is ignored.
 */
package com.tencent.odk.exception;

import com.tencent.odk.event.dispatch.NetworkChangeListener;

class ReportSendListener implements NetworkChangeListener {
    final ExceptionReportManager manager;
    ReportSendListener(ExceptionReportManager manager){
        this.manager = manager;
    }

    @Override
    public void onNetworkChanged(int old, int now) {
        if (now == 1) {
            manager.sendStoredExceptions();
        }
    }
}
