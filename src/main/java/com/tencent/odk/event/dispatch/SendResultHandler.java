/*
 * Settles each upload by the sequence key SendQueue handed out. log removes the batch from the
 * pending map, then treats a 200 reply whose JSON has "ret" equal to 0 as success and everything
 * else as a coded failure, reported with the batch's event count. Both outcomes record stats with
 * EventStatManager and call StatEngine.runPeriodicSend. What happens to the stored events depends
 * on the batch state. On success, a state-2 batch is deleted from the store and a state-1 batch is
 * only logged. On failure, a state-2 batch is recovered and a state-1 batch is stored.
 * Compare-and-set to 3 or 4 lets each branch run at most once.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.eventstat.EventStatManager;
import com.tencent.odk.event.storage.SqliteEventStore;
import com.tencent.odk.event.storage.EventRecord;
import com.tencent.odk.exception.ExceptionReportManager;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

class SendResultHandler implements LogCallback {
    final SendQueue owner;

    SendResultHandler(SendQueue owner) {
        this.owner = owner;
    }

    /**
     * Uses the same mapping as BaseSendCallback: -1 becomes 4005, 4008 to 4012 pass through, other
     * statuses except 200 become 4004, and a 200 with an empty body becomes 4006. The reported
     * count is the batch size, so a failed batch of 20 events is reported with 20.
     */
    private void handleFailure(CacheBatch cacheBatch, int code, String responseData, Throwable throwable) {
        if (code == -1) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(throwable, 4005, responseData, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4005);
        } else if (code == 4008) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4008, responseData, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4008);
        } else if (code == 4012) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4012, responseData, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4012);
        } else if (code == 4011) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4011, responseData, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4011);
        } else if (code == 4010) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4010, responseData, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4010);
        } else if (code == 4009) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4009, responseData, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4009);
        } else if (code != HttpURLConnection.HTTP_OK) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(throwable, 4004, "error reponse code is " + code, cacheBatch.events.size());
            onSendFailed(cacheBatch, 4004);
        } else if (TextUtils.isEmpty(responseData)) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(throwable, 4006, "server return data is empty", cacheBatch.events.size());
            onSendFailed(cacheBatch, 4006);
        }
    }

    @Override
    public void log(int idx, int error, String responseData, Throwable httpError) {
        OdkLog.debug("normal send return code: " + error + " result :" + responseData + " " +
                ((null == httpError) ? "" : " , error : " + httpError));

        // An unknown key is logged and ignored, so a reply for a batch no longer pending changes
        // nothing.
        CacheBatch cacheBatch = (CacheBatch) owner.pendingTasks.get(idx);
        if (cacheBatch == null) {
            OdkLog.error("");
            return;
        }

        // The batch is removed before the reply is handled, so a second reply with the same key
        // finds nothing.
        owner.pendingTasks.remove(idx);

        if (error == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(responseData)) {
            try {
                JSONObject resp = new JSONObject(responseData);
                if (resp.has("ret") && resp.getInt("ret") == 0) {
                    // A reply with an "e" field is still a success, but its value is reported as
                    // 4007.
                    if (resp.has("e")) {
                        ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4007, ("normal send error data msg e :" + resp.optInt("e")), cacheBatch.events.size());
                    }
                    this.onSendSuccess(cacheBatch, resp);
                } else {
                    ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(null, 4003, "prase result ret != 0 , result = " + responseData, cacheBatch.events.size());
                    this.onSendFailed(cacheBatch, 4003);
                }
            } catch (Throwable e) {
                OdkLog.errorWithThrowable("on event send callback", e);
                ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithCount(e, 4006, "prase result error : " + e.toString() + " , result = " + responseData, cacheBatch.events.size());
                this.onSendFailed(cacheBatch, 4006);
            }
        } else {
            OdkLog.debug("normalsend return code: " + error + " result :" + responseData + " , error : " + httpError);
            handleFailure(cacheBatch, error, responseData, httpError);
        }
    }

    public void onSendFailed(CacheBatch cacheBatch, int reason) {
        // The nanoseconds since the batch was created are passed through
        // CommonUtils.bytesToMegabytes and cut to an int, and this is recorded as the duration.
        int duration = (int) CommonUtils.bytesToMegabytes(System.nanoTime() - cacheBatch.createTime);
        EventStatManager.recordUploadResult(StatEngine.getAppContext(), cacheBatch.events.size(), reason, duration);

        // Triggers the periodic send after every result, success or failure.
        StatEngine.getInstance((Context) null).runPeriodicSend();

        //recovery
        if (cacheBatch.state.compareAndSet(2, 4)) {
            OdkLog.debug("send failed , event already insert but not completed , need recovery after");
            SqliteEventStore.getInstance(StatEngine.getAppContext()).recoverSendingEvents(cacheBatch.events);

        } else if (cacheBatch.state.compareAndSet(1, 4)) {//更新数据库失败的状态
            SqliteEventStore.getInstance(StatEngine.getAppContext()).storeEvents(cacheBatch.events, false);
        }
    }

    //成功上报后删除已上报的event
    public void onSendSuccess(CacheBatch cacheBatch, JSONObject resp) {
        List<EventRecord> events = cacheBatch.events;

        int duration = (int) CommonUtils.bytesToMegabytes(System.nanoTime() - cacheBatch.createTime);
        EventStatManager.recordUploadOk(StatEngine.getAppContext(), cacheBatch.events.size(), duration);

        StatEngine.getInstance((Context) null).runPeriodicSend();
        // A success also asks the store to send its stored events, so the next upload follows on.
        SqliteEventStore.getInstance(StatEngine.getAppContext()).sendStoredEvents();

        // Builds the list of event indexes for the debug log; for example, events 3, 7 and 9 give
        // "( 3 7 9 )".
        StringBuilder builder = new StringBuilder(100);
        builder.append("( ");
        for (EventRecord event : events) {
            builder.append(event.getEventIndex());
            builder.append(" ");
        }
        builder.append(")");

        // State 1 only logs. State 2 deletes the stored copies that were just sent. A batch
        // already at 3 or 4 gets neither.
        if (cacheBatch.state.compareAndSet(1, 3)) {
            OdkLog.debug("send  idx in " + builder.toString() + " events ok");
        } else if (cacheBatch.state.compareAndSet(2, 3)) {
            OdkLog.debug("send  " + builder.toString() + " events ok, event alread insert , need  delete");
            SqliteEventStore.getInstance(StatEngine.getAppContext()).deleteSentEvents(events);
        }
    }
}
