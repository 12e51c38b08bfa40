/*
 * Runnable that posts the record count as a form-encoded body to StatConfig's report URL, with
 * CacheCountCallback handling the reply. It does nothing when NetworkMonitor reports no network.
 * The body also carries the app key, ui, OS version, model, network name (under "av"), a fixed sv
 * value and a random _dc, and is then passed through CommonUtils.sanitizeField.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.device.DeviceInfo2;

public class ReportCountTask implements Runnable {
    private Context context;
    private long count = 0;

    public ReportCountTask(Context ct, long count) {
        this.context = ct;
        this.count = count;
    }

    private String buildReportBody() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("BossId=YOUR_BOSS_ID&Pwd=YOUR_BOSS_PWD");
        builder.append("&count=").append(count);
        builder.append("&appkey=").append(CommonParams.getAppKey(context));
        builder.append("&ui=").append(CommonParams.getUi(context));
        builder.append("&omgid=").append("");
        builder.append("&omgbizid=").append("");
        builder.append("&ov=").append(DeviceInfo2.getOsVersion(context));
        // Any '&' in the model name becomes '-', so it can't start a new form field.
        builder.append("&md=").append(DeviceInfo2.getModel(context).replaceAll("&", "-"));
        builder.append("&appid=").append("");
        builder.append("&av=").append(DeviceInfo2.getNetworkName(context));
        builder.append("&sv=").append("5.1.9.020");

        // Math.random() is in [0, 1), so the rounded product is a non-negative long that differs
        // between requests.
        long ramdom = Math.round(Math.random() * Long.MAX_VALUE);
        builder.append("&_dc=").append(ramdom);

        return CommonUtils.sanitizeField(builder.toString());
    }

    /**
     * 上报事件数
     */
    @Override
    public void run() {
        // When there is no network the count is dropped, not retried by this task.
        if (!NetworkMonitor.getInstance(context).isNetworkAvailable()) {
            return;
        }

        String content;

        // Errors in building or sending the body are only logged; the caller sees no failure.
        try {
            content = buildReportBody();
            HttpSender.sendPostWithCallback(StatConfig.getBossReportUrl(), content.getBytes(), new CacheCountCallback(context, content));

        } catch (Throwable e) {
            OdkLog.errorWithThrowable("send record num", e);
        }
    }
}
