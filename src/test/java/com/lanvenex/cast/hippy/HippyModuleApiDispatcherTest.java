/*
 * Calls the "KTCastModule" native module through the page's HippyModuleManager, the way the page
 * would. openPage puts the device on Wi-Fi, initialises the engine once, and opens the "home"
 * page, keeping its activity and module manager in fields. call and answer send a "call" naming a
 * module, function and JSON params, and require the promise to resolve within 5 s. Other tests use
 * "open" and "report" and switch environments, then inspect started activities, the status bar,
 * the stats host's requests and the JS calls the manager recorded.
 */
package com.lanvenex.cast.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.FrameLayout;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.business.app.EnvConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.odk.client.utils.Rc4Codec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.HippyUpdateServer;
import stubserver.StubHttp;

/**
 * The "KTCastModule" native module called as the page would (the engine stand-in's
 * callNativeMethod), through the dispatcher to the handlers of every JS-API module.
 */
@RunWith(RobolectricTestRunner.class)
public class HippyModuleApiDispatcherTest {
    /**
     * Set by openPage; a second openPage replaces both with the new page's.
     */
    private ActivityController<HomeActivity> home;
    private HippyModuleManager page;

    @Test
    public void callReachesEachModuleAndResolvesWithItsAnswer() throws Exception {
        openPage();
        ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        assertEquals("off", answer("SystemSetting", "getWifiSetting", "{}").get("power"));
        HippyMap stopped = answer("NetworkSetting", "stopNetworkSetting", "{}");
        assertEquals(0, stopped.size());
        // With no one signed in, getAccountInfo resolves to MetaData whose JSON is "{}".
        assertEquals("{}", ((MetaData) call("AccountManager", "getAccountInfo", "{}").getValue()).toJson());
        // listHistory answers MetaData as JSON; an empty history reports totalCount 0.
        assertEquals(0, new JSONObject(((MetaData) call("HistoryManager", "listHistory", "{\"pageSize\":10}")
                .getValue()).toJson()).getInt("totalCount"));
        HippyMap info = answer("InfoManager", "getAppInfo", "{}");
        assertEquals("home", info.get("module_name"));
        assertEquals(1, info.get("module_version"));
        // The app's own package is installed, so isInstalled answers ret 1 for a pull_app URL
        // naming it.
        assertEquals(1, answer("PackageManager", "isInstalled",
                "{\"url\":\"cast://pull_app/" + context().getPackageName() + "\"}").get("ret"));
        assertEquals(0, answer("AppSetting", "getEnv", "{}").get("hpMode"));
        HippyMap tv = answer("RemoteControl", "getTVStatus", "{}");
        assertEquals("idle", ((HippyMap) tv.get("player_status")).get("status"));
        assertEquals(0, answer("DeviceManager", "getConnectedDevice", "{}").get("isConnected"));
    }

    @Test
    public void unknownModuleOrFunctionIsReported() throws Exception {
        openPage();
        HippyMap noModule = answer("NoSuchModule", "getEnv", "{}");
        // An unknown module still resolves the promise, with code -1 and a message naming module
        // and function; an unknown function of a known module also gives code -1.
        assertEquals(-1, noModule.get("code"));
        assertEquals("no js api for NoSuchModule.getEnv", noModule.get("msg"));
        assertEquals(-1, answer("AppSetting", "noSuchFunction", "{}").get("code"));
    }

    @Test
    public void openPullAppStartsInstalledAppElseMarket() throws Exception {
        openPage();
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        ComponentName tvApp = new ComponentName("com.example.tvapp", "com.example.tvapp.MainActivity");
        // A launcher activity is registered so the pull_app URL for this package finds a
        // launchable app.
        packages.addActivityIfNotPresent(tvApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(tvApp, launcher);
        // Earlier starts are drained so the next started activity is the one "open" caused.
        clearStartedActivities();

        page.callNativeMethod("KTCastModule", "open",
                "{\"action\":10,\"params\":{\"url\":\"cast://pull_app/com.example.tvapp\"}}");
        assertEquals(tvApp, shadowOf(context()).getNextStartedActivity().getComponent());

        page.callNativeMethod("KTCastModule", "open",
                "{\"action\":10,\"params\":{\"url\":\"cast://pull_app/com.example.absent\"}}");
        // For a package that is not installed, "open" starts a view intent on the market URL for
        // that package.
        Intent market = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.absent", market.getDataString());
    }

    @Test
    public void lifecycleEventSentFromNativeReachesPage() throws Exception {
        openPage();
        // Pausing the activity must send a "LifecycleEvent" with event "onPause" to the page
        // through EventDispatcher.receiveNativeEvent.
        home.pause();
        boolean heard = false;
        // The flag is OR-ed over every recorded call, so any one match passes; on failure all
        // recorded calls are shown.
        for (HippyModuleManager.JsCall call : page.getJsCalls()) {
            heard |= "EventDispatcher.receiveNativeEvent".equals(call.module + "." + call.method)
                    && "LifecycleEvent".equals(call.args[0]) && "onPause".equals(((HippyMap) call.args[1]).get("event"));
        }
        assertTrue(page.getJsCalls().toString(), heard);
    }

    @Test
    public void switchEnvRestartsLaunchActivityAndUsesTestUpdateServer() throws Exception {
        // Started before the switch so the restarted page's update request has a server to reach
        // and be recorded on.
        HippyUpdateServer testServer = HippyUpdateServer.start("update-test.example");
        openPage();
        clearStartedActivities();
        // Switching to env 1 with hpMode 1 must restart the launch activity with
        // FLAG_ACTIVITY_CLEAR_TOP and turn Hippy debug on.
        answer("AppSetting", "switchEnv", "{\"env\":1,\"hpMode\":1}");
        Intent restart = shadowOf(context()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())
                .getComponent(), restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(EnvConfig.isHippyDebug());

        // the restarted page asks the test environment's update server for its module
        openPage();
        waitUntil(() -> testServer.http.requests.stream().anyMatch(ex -> ex.path.equals("/update")));
        // The debug flags the switch set are turned off again.
        EnvConfig.setEnvDebug(false);
        EnvConfig.setHippyDebug(false);
    }

    @Test
    public void setStatusBarStyleActsOnTopActivity() throws Exception {
        openPage();
        // The colour is given as R, G and B parts, here 10, 20 and 30, which must equal
        // Color.rgb(10, 20, 30) on the window.
        answer("SystemSetting", "setStatusBarStyle", "{\"backgroundColor\":{\"R\":10,\"G\":20,\"B\":30},\"style\":1}");
        // Idled so any main-thread work the call posted has run before the status bar colour is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.rgb(10, 20, 30), home.get().getWindow().getStatusBarColor());
    }

    @Test
    public void reportReachesStatsWithEventNameAndAction() throws Exception {
        StubHttp stats = StubHttp.host("stats.example");
        openPage();
        // report returns no promise, so its result is null.
        assertNull(page.callNativeMethod("KTCastModule", "report", "play_button", "click", "{\"cid\":\"c1\"}"));
        String[] posted = new String[1];
        waitUntil(() -> {
            for (StubHttp.Exchange ex : stats.requests) {
                // Bodies are decoded according to their Content-Encoding header; a body that
                // yields null is skipped.
                String body = Rc4Codec.decodeWithEncodings(ex.header("Content-Encoding"), ex.body);
                if (body != null && body.contains("\"ei\":\"tv_video_action_click\"")) {
                    posted[0] = body;
                    return true;
                }
            }
            return false;
        });
        // The matching body is a JSON array; its first object's "kv" holds the event name, the
        // action and the fields of the JSON argument, such as cid.
        JSONObject kv = new org.json.JSONArray(posted[0]).getJSONObject(0).getJSONObject("kv");
        assertEquals("play_button", kv.getString("event_name"));
        assertEquals("click", kv.getString("action"));
        assertEquals("c1", kv.getString("cid"));
    }

    /**
     * The request is built by string concatenation, so params must already be valid JSON and
     * module and function must contain no quotes.
     */
    private Promise call(String module, String function, String params) throws Exception {
        Promise promise = page.callNativeMethod("KTCastModule", "call",
                "{\"module\":\"" + module + "\",\"function\":\"" + function + "\",\"params\":" + params + "}");
        assertTrue(promise.await(5000));
        assertFalse(promise.isRejected());
        return promise;
    }

    /**
     * Only for functions whose value is a HippyMap; those answering MetaData go through call.
     */
    private HippyMap answer(String module, String function, String params) throws Exception {
        return (HippyMap) call(module, function, params).getValue();
    }

    /**
     * Starts the app's permission group once (phone on Wi-Fi) and opens the entry page.
     */
    private void openPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi NetworkInfo is made the active network; mTypeName is set by reflection
        // so its type name reads "WIFI".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Engine set-up runs once per JVM, so initPermission is skipped when a config already
        // exists.
        if (EngineRegistry.getConfig() == null) {
            InitManager.getInstance().initPermission(app);
            waitUntil(() -> EngineRegistry.getConfig() != null);
        }
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("hippy_module", "home")).setup();
        FrameLayout container = home.get().findViewById(R.id.hippy_container);
        // The page is ready once the container holds its root view; that view's
        // HippyInstanceContext leads to the module manager the tests call.
        waitUntil(() -> container.getChildCount() == 1);
        page = ((HippyInstanceContext) container.getChildAt(0).getContext()).getEngineContext().getModuleManager();
    }

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void clearStartedActivities() {
        // getNextStartedActivity removes what it returns, so looping until null empties the list.
        while (shadowOf(context()).getNextStartedActivity() != null) {
            // drop what the app started before
        }
    }

    /**
     * Checks the condition before each round, then idles the main looper and sleeps 20 ms; fails
     * with "timed out" after 20 s.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
