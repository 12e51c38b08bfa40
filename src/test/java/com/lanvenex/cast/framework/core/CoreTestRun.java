/*
 * Helpers shared by the account tests for bringing the app up and waiting on its asynchronous work
 * under Robolectric. Every wait goes through waitFor, which moves the main looper on in 10 ms
 * steps while real time passes, so both posted main-thread work and background threads get to run.
 * Tests call startServices or startHome first; loginQq sets the login answer before it starts the
 * login, and becomeProcess changes what ActivityManager reports for later code.
 */
package com.lanvenex.cast.framework.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.activity.SplashActivity;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.accountmanager.LoginListener;
import com.lanvenex.cast.framework.hippy.BaseHippyActivity;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.HippyEngineManager;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/** Starts the app as a user who gave consent does, and waits on its background work. */
public final class CoreTestRun {

    /**
     * Only static helpers; no instances.
     */
    private CoreTestRun() {
    }

    /** Splash with consent stored: the permission group runs, then Home opens its entry page. */
    public static HomeActivity startHome() {
        // Marks consent as already given, so the splash goes on to Home.
        PreferenceUtils.putBoolean("permission_dialog_shown", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls, up to 30 s, for the intent the splash started and builds Home from that intent.
        Intent home = waitFor(() -> shadowOf(splash).getNextStartedActivity(), 30000);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** The permission group alone (the start after consent, without the screens). */
    public static void startServices() {
        AtomicBoolean done = new AtomicBoolean();
        // The listener goes in before the init starts, so done is set whenever the init ends.
        InitManager.getInstance().addListener(() -> done.set(true));
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        waitFor(done::get, 30000);
    }

    /** The QQ stand-in answers the next login as this user, with this token. */
    public static void answerQqLogin(String openid, String accessToken) {
        // The answer is given for the next login request; expires_in is passed as text.
        Tencent.setLoginAnswer(request -> {
            try {
                return new JSONObject().put("ret", 0).put("openid", openid)
                        .put("access_token", accessToken).put("expires_in", "7776000");
            } catch (JSONException e) {
                // JSONException is checked, so it is rethrown unchecked to get out of the lambda.
                throw new AssertionError(e);
            }
        });
    }

    /** Logs in with QQ as the given user (the QQ stand-in answers as that user). */
    public static void loginQq(String openid) {
        // The token is derived from the openid, for example QQ0PENID2 gets qq-token-QQ0PENID2.
        answerQqLogin(openid, "qq-token-" + openid);
        // A plain Activity serves as the host the login needs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        AccountManager.getInstance().loginQq(host, "test", new LoginListener() {
            @Override
            public void onLoginSuccess(AccountInfo info) {
                done.set(true);
            }

            @Override
            public void onLoginFailed(int code) {
                // A failed login fails the test from inside the callback.
                throw new AssertionError("login failed: " + code);
            }

            @Override
            public void onCancelSuccess() {
            }

            @Override
            public void onCancelFailed(int code) {
            }

            @Override
            public void onLogout() {
            }
        }, observer -> { });
        // Waits up to 10 s for onLoginSuccess; the cancel and logout callbacks do nothing.
        waitFor(done::get, 10000);
    }

    /** Makes this process look like another process of the app, e.g. ":upgrade". */
    public static void becomeProcess(String name) {
        // One process entry with this process's pid and the given name.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                name, Process.myPid(), null);
        // setProcesses replaces the list ActivityManager reports, so this process now reports only
        // that name.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the supplier gives a
     * non-null, non-false value.
     */
    public static <T> T waitFor(Supplier<T> condition, long timeoutMillis) {
        // The deadline is in real time, not the looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each pass moves the looper's clock 10 ms and runs the main-thread tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = condition.get();
            // Any non-null value other than Boolean.FALSE ends the wait, so a supplier may return
            // an intent, another value or true; null and false keep waiting.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The condition is checked before the deadline, so a value that appears in the last
            // step still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Sleeping lets background threads progress in real time between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The events native code sent to the page, as JSON text, e.g. AccountEvent {"event":"onLogin"}. */
    public static String pageEvents(HomeActivity home) throws ReflectiveOperationException {
        // engineManager is private to BaseHippyActivity, so reflection is the way to reach the
        // module manager's recorded JS calls.
        Field field = BaseHippyActivity.class.getDeclaredField("engineManager");
        field.setAccessible(true);
        HippyEngineManager engine = (HippyEngineManager) field.get(home);
        StringBuilder events = new StringBuilder();
        for (HippyModuleManager.JsCall call : engine.getCurrentEngineContext().getModuleManager().getJsCalls()) {
            // Each call is written as its first two arguments, event name then payload, one per
            // line.
            events.append(call.args[0]).append(' ').append(call.args[1]).append('\n');
        }
        return events.toString();
    }
}
