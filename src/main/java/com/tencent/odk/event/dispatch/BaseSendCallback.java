/*
 * Turns the result of one upload into exactly one call to the subclass's onSendSuccess or
 * onSendFailure. Each failure, and a success that carries an "e" field, is also reported to
 * ExceptionReportManager with a numeric code and the event count given at construction. onResult
 * is the entry point: a 200 reply with a non-empty body is parsed as JSON and judged by its "ret"
 * field, and every other reply goes through handleErrorCode.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;
import com.tencent.odk.exception.ExceptionReportManager;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class BaseSendCallback implements ResultCallback {
    protected Context context;
    private String tag;
    /**
     * Number of events the reply covers; it is passed as the count on every report.
     */
    private int eventCount = 1;

    public BaseSendCallback(Context ct, String tag, int count) {
        this.context = ct;
        this.tag = tag;
        this.eventCount = count;
    }

    public abstract void onSendSuccess(JSONObject json);

    public abstract void onSendFailure(int statusCode);

    /**
     * Only reached when the status is not 200 or the body is empty. A status of -1 becomes 4005
     * and keeps the throwable. The codes 4008 to 4012 are passed on unchanged. Any other status
     * except 200 becomes 4004; for example, 500 gives 4004 with the message "error reponse code is
     * 500". A 200 with an empty body becomes 4006. The -1 test must come before the generic status
     * test, or -1 would be reported as 4004.
     */
    private void handleErrorCode(int code, String responseData, Throwable throwable) {
        if (code == -1) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(throwable, 4005, responseData, eventCount);
            onSendFailure(4005);
        } else if (code == 4008) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4008, responseData, eventCount);
            onSendFailure(4008);
        } else if (code == 4012) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4012, responseData, eventCount);
            onSendFailure(4012);
        } else if (code == 4011) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4011, responseData, eventCount);
            onSendFailure(4011);
        } else if (code == 4010) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4010, responseData, eventCount);
            onSendFailure(4010);
        } else if (code == 4009) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4009, responseData, eventCount);
            onSendFailure(4009);
        } else if (code != HttpURLConnection.HTTP_OK) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(throwable, 4004, "error reponse code is " + code, eventCount);
            onSendFailure(4004);
        } else if (TextUtils.isEmpty(responseData)) {
            ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(throwable, 4006, "server return data is empty", eventCount);
            onSendFailure(4006);
        }
    }

    @Override
    public void onResult(int code, String responseData, Throwable httpError) {
        OdkLog.debug(this.tag + " return code: " + code + " result :" + responseData + " , error : " + httpError);

        if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(responseData)) {
            try {
                JSONObject resp = new JSONObject(responseData);
                // A missing "ret", or any value other than 0, is reported as 4003 with the whole
                // body attached.
                if (resp.has("ret") && resp.getInt("ret") == 0) {
                    // A reply that has an "e" field still counts as a success, but its integer
                    // value is reported as 4007.
                    if (resp.has("e")) {
                        ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4007, (this.tag + " error data msg e :" + resp.optInt("e")), eventCount);
                    }

                    this.onSendSuccess(resp);

                } else {
                    ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(null, 4003, "prase result ret != 0 , result = " + responseData, eventCount);
                    this.onSendFailure(4003);
                }
            } catch (Throwable e) {
                OdkLog.errorWithThrowable("on event send callback", e);
                ExceptionReportManager.getInstance(this.context).reportExceptionWithCount(e, 4006, "prase result error : " + e.toString() + " , result = " + responseData, eventCount);
                this.onSendFailure(4006);
            }
        } else {
            this.handleErrorCode(code, responseData, httpError);
        }
    }
}
