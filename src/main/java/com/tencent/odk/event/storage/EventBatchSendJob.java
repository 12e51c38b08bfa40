/*
 * Reads stored events in batches and marks them as sending. It joins each batch into a JSON array
 * string, encrypts it, and hands the bytes and a report URL to a SendBatchTask on ThreadPools.
 * store2's storedCount and sendingCount decide how much work to do. A run stops early when the
 * network is down, a query comes back empty, or no row could be marked.
 */
package com.tencent.odk.event.storage;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.event.dispatch.NetworkMonitor;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.List;

/**
 * Sends stored events to the server in batches
 */
class EventBatchSendJob extends StoreJob {
    final SqliteEventStore store2;

    EventBatchSendJob(SqliteEventStore store, String name) {
        super(store, name);
        this.store2 = store;
    }

    @Override
    public void execute() {
        // There is nothing to do when the store is empty or every stored event is already being
        // sent.
        if(store2.storedCount.get() == 0l|| store2.storedCount.get() ==  store2.sendingCount.get()){
            return;
        }

        // Skips the run while the events in flight already reach the send cap.
        if(store2.sendingCount.get() >= ReportLimits.getMaxSendCount()) {
            return;
        }
        int sendingCount = store2.sendingCount.get();
        final int MAX_ONCE_SEND_COUNT = ReportLimits.getMaxSendCount();
        // Example: storedCount 250, sendingCount 40 and cap 100 give 210 unsent and 100 - 40 = 60
        // sendable, and the smaller value, 60, is kept. With sendingCount 0, both branches give
        // the cap.
        int unSendEventCount = (int) (store2.storedCount.get() - sendingCount);
        int maxCanSendEventCount = sendingCount == 0 ? MAX_ONCE_SEND_COUNT : MAX_ONCE_SEND_COUNT - sendingCount;
        maxCanSendEventCount = maxCanSendEventCount >= unSendEventCount ? unSendEventCount : maxCanSendEventCount;

        int eventsFetchBatchSize =  StatConfig.getMaxBatchReportCount();

        // This is the number of rounds, rounded up: 60 sendable with batch size 25 gives 2, plus 1
        // for the remainder of 10, so 3 rounds.
        int repeatCount = (maxCanSendEventCount / eventsFetchBatchSize);

        if(maxCanSendEventCount % eventsFetchBatchSize != 0){
            repeatCount++;
        }

        OdkLog.debug("sendStoredEvent , totalCount : "+store2.storedCount.get()+" , isSendingCount :  "+String.valueOf(store2.sendingCount)+ " maxCanSendEvent : "+maxCanSendEventCount);

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < repeatCount; i++){
            // The network is checked again before each round, and going offline ends the run with
            // the remaining rounds unsent.
            if(!NetworkMonitor.getInstance(null).isNetworkAvailable()) {
                return;
            }

            List<EventRecord> events = store2.queryEvents(StatConfig.getMaxBatchReportCount());

            if(events == null || events.size() == 0) {
                return;
            }

            // Rows are marked as sending before the upload is scheduled. Zero marked rows ends the
            // run with a 7006 report. A partial count is only reported, and the batch still goes
            // out.
            int update_size = store2.markEventsSending(events);

            if (update_size == 0) {
                ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7006, "sendingEvent failed, this time not send store, need update count is  " + events.size(), store2.storedCount.get());
                return;
            }

            int needUpdateSize = events.size();

            if(update_size != needUpdateSize) {
                ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7006, "sendingEvent excute error , need update count is  " + events.size() + " real update size = " + update_size, store2.storedCount.get());
            }

            sb.append("[");
            for (EventRecord event : events) {
                String eventContent = CommonUtils.appendRst(event.getContent(), event.getSendCount());
                event.setStatus(null);
                //拼接json array
                sb.append(eventContent);
                sb.append(',');
            }
            // Removes the trailing comma. The empty-list check above guarantees that at least one
            // comma was appended.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");

            byte[] data = CommonUtils.encrypt(sb.toString());
            // The builder is emptied so the next round starts a new array.
            sb.delete(0, sb.length());

            // needUpdateSize, the batch length, goes into the URL, and the upload runs on
            // ThreadPools rather than on this job's thread.
            String url = CommonUtils.buildReportUrl(store2.appContext, needUpdateSize);
            ThreadPools.execute(new SendBatchTask(this,events,url, data));
        }
    }

}
