/*
 * Receives network-type changes and hands the byte accounting to NetworkChangeTask on the owner's
 * executor. Under the INSTANT strategy it also sends stored events whenever the new type is not 3.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.event.storage.SqliteEventStore;

class NetworkFlowListener implements NetworkChangeListener {
    final StatEngine owner;

    NetworkFlowListener(StatEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onNetworkChanged(int fromTYpe, int toType) {
        // Submitted rather than run inline, so the accounting runs on the executor while the send
        // below is started from the caller's thread.
        owner.taskExecutor.submit(new NetworkChangeTask(this, fromTYpe, toType));
        // type 3 means no network
        if ((StatConfig.getReportStrategy(StatEngine.appContext) == OdkStatReportStrategy.INSTANT) && toType != 3) {
            SqliteEventStore.getInstance(StatEngine.appContext).sendStoredEvents();
        }
    }
}
