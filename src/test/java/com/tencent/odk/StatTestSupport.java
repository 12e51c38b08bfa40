/*
 * Test helpers that drive the app's analytics path under Robolectric. startApp runs the permission
 * init and blocks until its listener fires, report sends one custom event through
 * StatsEventReporter, and setNetwork swaps the shadow ConnectivityManager's active network and
 * tells its callbacks. await is the shared wait that the other helpers and the tests build on. It
 * idles the main looper itself, so it is meant to be called from the test thread.
 */
package com.tencent.odk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvenex.cast.hippy.handler.StatsEventReporter;
import com.lanvenex.cast.initializer.InitManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * The phone's part in the analytics tests: its network, the app's start with consent (the
 * permission group, which runs StatInitializer), and the page's report call.
 */
public final class StatTestSupport {
    private StatTestSupport() {
    }

    /** Runs the permission group and waits until it has finished (StatUtil then sends). */
    public static void startApp(Application app) {
        AtomicBoolean finished = new AtomicBoolean();
        InitManager.getInstance().initPermission(app);
        // The listener is registered after initPermission returns, and only this listener sets the
        // flag; await keeps idling the main looper so that posted init work can finish and fire
        // it.
        InitManager.getInstance().addListener(() -> finished.set(true));
        await(() -> finished.get() ? Boolean.TRUE : null);
    }

    /** The page's report call (KTCastModule.report): one custom event with kv vid. */
    public static void report(String vid) throws Exception {
        new StatsEventReporter().reportStats("home", "play", new JSONObject().put("vid", vid));
    }

    public static String vid(JSONObject event) {
        JSONObject kv = event.optJSONObject("kv");
        // optString with a null fallback keeps a missing vid null rather than an empty string, so
        // a missing vid never equals a real one in the tests' lookups.
        return kv == null ? null : kv.optString("vid", null);
    }

    /**
     * Connects the phone (a NetworkInfo with its type name, which Robolectric's leaves null) or,
     * with a null type name, disconnects it; then tells the registered network callbacks.
     */
    public static void setNetwork(Application app, int type, String typeName) {
        NetworkInfo info = null;
        if (typeName != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Each callback the shadow holds hears onAvailable with the new active network, or onLost
        // with null when the phone was disconnected.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (info != null) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(null);
            }
        }
    }

    /** Idles the main looper until the condition gives a value (60 s at most). */
    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 60000;
        // Each round idles the main looper, polls once, then sleeps 20 ms so background threads
        // can make progress; a condition that turns true after about 100 ms returns in about six
        // rounds.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
