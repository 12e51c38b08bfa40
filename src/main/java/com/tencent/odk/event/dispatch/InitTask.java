/*
 * One-time startup routine. It opens per-process preferences, optionally decides through a stored
 * or freshly drawn sample whether statistics events are reported, creates the event store,
 * registers the owner's listener, takes wifi and mobile byte baselines, and initializes common
 * parameters, the device id and report limits. It then runs the device-id task and opens a
 * session. Only after all of that does it set started to true, which the report tasks check before
 * doing any work; an exception leaves started false. Under the APP_LAUNCH strategy with a network
 * available, stored events are sent immediately.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.device.DeviceInfo2;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.exception.ExceptionReportManager;
import com.tencent.odk.event.storage.SqliteEventStore;

import java.util.Random;

class InitTask implements Runnable {
    final StatEngine owner;

    InitTask(StatEngine owner) {
        this.owner = owner;
    }

    /**
     * Decides whether this user's events are sampled for statistics;
     * not all users are sampled.
     */
    private boolean isStatisticsEnabled() {
        try {
            int stat;
            // When canResend is false, an earlier draw stored under "stat" is reused, and -1 means
            // none has been stored yet. Otherwise, or when nothing is stored, a new draw is made.
            if (!owner.canResend()) {
                stat = owner.preferences.getInt("stat", -1);
                if (stat != -1) {
                    if (stat == 1) {
                        OdkLog.debug("this user can statistics event report");
                        return true;
                    }
                    OdkLog.debug("this user can not statistics event report");
                    return false;
                }

            }
            return rollDailyStatistics();
        } catch (Exception e) {
            OdkLog.errorWithThrowable("isThisUserEnableStatistics", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001,
                    "isThisUserEnableStatistics error : " + e.toString());
        }
        // Reached only after an exception, in which case the user is treated as not sampled.
        return false;
    }

    /**
     * Draws a number from 0 to 9999 and samples the user if it is below getStatisticsScale, then
     * stores 1 or 0 under "stat". For example, a scale of 2500 gives a 25% chance, a scale of
     * 10000 or more always samples, and 0 never does.
     */
    public boolean rollDailyStatistics() {
        Random random = new Random();
        int value = random.nextInt(10000);
        int state = 0;
        if (value < StatConfig.getStatisticsScale()) {
            state = 1;
            OdkLog.debug("a new day, rand is " + value + " this user can statistics event report");
        } else OdkLog.debug("a new day, rand is " + value + " this user can not statistics event report");
        // commit writes synchronously, so the stored draw is in place before the result is
        // returned.
        owner.preferences.edit().putInt("stat", state).commit();
        return state == 1;
    }

    @Override
    public void run() {
        try {
            String processName = DeviceInfo2.queryProcessName(StatEngine.appContext);
            // The preference file name is prefixed with the process name, so each process keeps
            // its own stored draw.
            owner.preferences = StatEngine.appContext.getSharedPreferences(
                    processName + "odk_pri_pre_db", Context.MODE_PRIVATE);
            // If this config switch is off, eventReportEnabled keeps whatever value the owner
            // already holds.
            if (StatConfig.isEnableStatisticsEventReport())
                owner.eventReportEnabled = isStatisticsEnabled();
            // make sure the event store is created
            SqliteEventStore.getInstance(StatEngine.appContext);
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance(StatEngine.appContext);
            // Later network changes reach the owner's listener from this point on.
            networkMonitor.addListener(owner.eventListener);
            // These baselines are the starting counters from which NetworkChangeTask measures
            // usage.
            owner.baseWifiBytes = CommonUtils.getWlanTotalFlow(StatEngine.appContext);
            owner.baseMobileBytes = CommonUtils.getMobileTotalFlow(StatEngine.appContext);
            OdkLog.debug("app start total mobile flow is " + owner.baseMobileBytes + " wififlow is " + owner.baseWifiBytes);
            CommonParams.init(StatEngine.appContext);
            DeviceInfo2.initDeviceId(StatEngine.appContext);
            ReportLimits.init(StatEngine.appContext);
            // Run inline on this thread, not submitted, so device-id setup finishes before the
            // session opens.
            owner.deviceIdTask.run();
            owner.sessionManager.newSession(false, System.currentTimeMillis());
            OdkLog.info("init completed, appkey is " + CommonParams.getAppKey(StatEngine.appContext)
                    + " channel is " + CommonParams.getChannel(StatEngine.appContext)
                    + " , sdk version is 5.1.9.020 report strategy : "
                    + StatConfig.getReportStrategy(StatEngine.appContext));
            // Set only after every step above has succeeded; tasks that check started skip their
            // work until then.
            owner.started.set(true);
            if (networkMonitor.isNetworkAvailable() && StatConfig.getReportStrategy(StatEngine.appContext) == OdkStatReportStrategy.APP_LAUNCH)
                SqliteEventStore.getInstance(StatEngine.appContext).sendStoredEvents();
        } catch (Exception e) {
            OdkLog.errorWithThrowable("init", e);
            OdkLog.error("init failed, odk will be disabled");
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 1001, "init " + e.toString());
            // Any failure disables reporting, because tasks that check started return early.
            owner.started.set(false);
        }
    }
}
