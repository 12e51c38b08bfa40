/*
 * Runnable that turns a StatGameUser into a GameUserEvent and passes the event's JSON and index to
 * StatEngine.trackEventWithValue, which routes it by network state and report strategy. It does
 * nothing while the engine's started flag is false.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.service.event.GameUserEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

class ReportGameUserTask implements Runnable {
    final StatGameUser gameUser;
    final StatEngine engine;

    ReportGameUserTask(StatEngine statEngine, StatGameUser user) {
        this.engine = statEngine;
        this.gameUser = user;
    }

    @Override
    public void run() {
        if (!engine.started.get()) {
            return;
        }

        try {
            // An account that is null or has length 0 is logged as an error and returns before any
            // event is built.
            if (this.gameUser.getAccount() == null || this.gameUser.getAccount().length() <= 0) {
                OdkLog.error("The account of gameUser on StatService.reportGameUser() can not be null or empty!");
                return;
            }
            GameUserEvent event = new GameUserEvent(StatEngine.appContext, this.gameUser);
            String json = event.toJsonString();
            engine.trackEventWithValue(json, event.getEventIndex());
        } catch (Throwable throwable) {
            OdkLog.errorWithThrowable("reportGameUser", throwable);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(throwable, 8001, "reportGameUser " + throwable.toString());
        }
    }
}
