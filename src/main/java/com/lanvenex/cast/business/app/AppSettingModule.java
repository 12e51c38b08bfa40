/*
 * Handlers for JS calls that read and switch the debug environment flags and style the home
 * screen's status bar. Environment values cross the bridge as EnvType ordinals, 0 for RELEASE and
 * 1 for DEBUG.
 */
package com.lanvenex.cast.business.app;

import android.app.Activity;
import android.graphics.Color;

import com.gyf.immersionbar.ImmersionBar;
import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.activity.TopActivityTracker;
import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;

public class AppSettingModule {

    @JsApiMethod(receiveModule = "AppSetting", receiveFunction = "getEnv")
    public void getEnv(final JSONObject jsObject, final HippyMap metaData) {
        EnvType env, hpMode;
        env = EnvConfig.isEnvDebug() ? EnvType.DEBUG : EnvType.RELEASE;
        hpMode = EnvConfig.isHippyDebug() ? EnvType.DEBUG : EnvType.RELEASE;
        // Ordinals are sent, so reordering EnvType would change what the JS side receives.
        metaData.pushInt("env", env.ordinal());
        metaData.pushInt("hpMode", hpMode.ordinal());
    }

    @JsApiMethod(receiveModule = "SystemSetting", receiveFunction = "setStatusBarStyle")
    public void setStatusBarStyle(final JSONObject jsObject, final HippyMap metaData) {
        final Activity activity = TopActivityTracker.getInstance().getTopActivity();
        // Only the home activity is styled; for any other top activity, or none, the call logs and
        // returns with nothing written to metaData.
        if (!(activity instanceof HomeActivity)) {
            PLog.error("SettingHandler", "top activity not support set statusbar style");
            return;
        }
        final ImmersionBar bar = ImmersionBar.with(activity);
        JSONObject backgroundColor = jsObject.optJSONObject("backgroundColor");
        if (backgroundColor != null) {
            // Missing R, G or B keys read as 0, so a partial object still sets a color, with those
            // channels at 0.
            bar.statusBarColorInt(Color.rgb(backgroundColor.optInt("R"), backgroundColor.optInt("G"), backgroundColor.optInt("B")));
        }
        // A missing style reads as 0 and selects dark font; values other than 0 and 1 leave the
        // font setting unchanged.
        int style = jsObject.optInt("style");
        if (style == 0) {
            bar.statusBarDarkFont(true);
        } else if (style == 1) {
            bar.statusBarDarkFont(false);
        }

        // Settings are collected on the calling thread and applied on the main thread, and are
        // skipped if the activity is finishing by then.
        ThreadUtils.runOnMainThread(() -> {
            if (!activity.isFinishing()) {
                bar.init();
            }
        });
    }

    @JsApiMethod(receiveModule = "AppSetting", receiveFunction = "switchEnv")
    public void switchEnv(final JSONObject jsObject, final HippyMap metaData) {
        int receiveEnv = jsObject.optInt("env");
        int receiveHpMode = jsObject.optInt("hpMode");

        // Only 1 selects debug; any other value, including a missing key read as 0, selects
        // release.
        boolean needEnvDebug = receiveEnv == EnvType.DEBUG.ordinal();
        boolean needHippyDebug = receiveHpMode == EnvType.DEBUG.ordinal();

        EnvConfig.setEnvDebug(needEnvDebug);
        EnvConfig.setHippyDebug(needHippyDebug);
    }
}
