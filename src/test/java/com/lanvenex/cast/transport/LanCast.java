/*
 * Drives the app the way its home page would, for the LAN tests. start() puts the device on a
 * connected Wi-Fi, runs the permission-group init, and opens HomeActivity on the "home" Hippy
 * module. It then takes that activity's Hippy engine manager by reflection and waits until an
 * engine context exists. After that, call() sends module and function requests through the
 * KTCastModule native method and waits for the promise. events() reads back the receiveNativeEvent
 * calls the native side made to JS. Each wait goes through await(), which runs the main looper
 * until a condition holds or 15 seconds pass.
 */
package com.lanvenex.cast.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.HippyEngineManager;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.Promise;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TvDevice;

/**
 * The phone as the LAN tests need it: on the stand-in Wi-Fi (address stub.net + ".2"), the app
 * started through the permission group, and the home page open, whose part the tests play.
 */
public final class LanCast {
    /**
     * This engine manager belongs to the opened home activity. All calls and event reads go
     * through its current engine context.
     */
    private final HippyEngineManager engine;

    private LanCast(HippyEngineManager engine) {
        this.engine = engine;
    }

    public static LanCast start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onWifi(app);
        InitManager.getInstance().initPermission(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("hippy_module", "home")).setup().get();
        // The field is looked up on HomeActivity's direct superclass, so this lookup works only
        // while that class declares engineManager.
        Field field = home.getClass().getSuperclass().getDeclaredField("engineManager");
        field.setAccessible(true);
        HippyEngineManager engine = (HippyEngineManager) field.get(home);
        // The engine context is null until the engine has loaded, and call() and events()
        // dereference it without checking.
        await("engine", () -> engine.getCurrentEngineContext() != null);
        return new LanCast(engine);
    }

    /**
     * Puts the phone on the Wi-Fi: connected, address stub.net + ".2". Robolectric resets this
     * state before each test; the app keeps the context it started with.
     */
    public static void onWifi(Context context) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected TYPE_WIFI network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The device's Wi-Fi address is the stub.net system property plus ".2". With stub.net set
        // to 10.0.2, for example, the address is 10.0.2.2. The host part comes from the property.
        shadowOf(info).setInetAddress(InetAddress.getByName(System.getProperty("stub.net") + ".2"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The device as the page has it from DeviceSearchEvent. */
    public static JSONObject device(TvDevice tv) throws Exception {
        // The port is put in as a string, the way the page sends it back in connectDevice.
        return new JSONObject().put("ip", tv.address.getHostAddress()).put("port", String.valueOf(tv.port))
                .put("name", tv.name).put("guid", tv.guid);
    }

    /** Connects as the page does and waits until the TV has confirmed (DeviceConnectedEvent). */
    public void connect(TvDevice tv) throws Exception {
        // The count is taken first, so a confirmation from an earlier connect cannot end the wait.
        int before = connectedEvents(1);
        call("DeviceManager", "connectDevice", device(tv));
        await("DeviceConnectedEvent", () -> connectedEvents(1) > before);
    }

    /** How many DeviceConnectedEvents with this isConnected the page got. */
    public int connectedEvents(int isConnected) {
        int n = 0;
        for (JSONObject event : events("DeviceConnectedEvent")) {
            // A missing isConnected reads as -1, so such events are counted for neither 0 nor 1.
            if (event.optInt("isConnected", -1) == isConnected) {
                n++;
            }
        }
        return n;
    }

    /** Calls module.function as the page does, through KTCastModule, and gives its answer. */
    public HippyMap call(String module, String function, JSONObject params) throws Exception {
        JSONObject json = new JSONObject().put("module", module).put("function", function);
        // A null params leaves the key out of the request altogether.
        if (params != null) {
            json.put("params", params);
        }
        Promise promise = engine.getCurrentEngineContext().getModuleManager()
                .callNativeMethod("KTCastModule", "call", json.toString());
        // The promise is settled on the app's threads, so the main looper is run until it has a
        // value.
        await(module + "." + function, promise::isSettled);
        return (HippyMap) promise.getValue();
    }

    /** The payloads of the events the page got under this name, as JSON, oldest first. */
    public List<JSONObject> events(String name) {
        List<JSONObject> list = new ArrayList<>();
        for (HippyModuleManager.JsCall call : engine.getCurrentEngineContext().getModuleManager().getJsCalls()) {
            // Only calls to receiveNativeEvent count. Their first argument is the event name and
            // their second is the payload.
            if ("receiveNativeEvent".equals(call.method) && name.equals(call.args[0])) {
                Object payload = call.args[1];
                try {
                    // A Hippy MetaData payload is turned into JSON text with toJson(). Any other
                    // payload uses its toString().
                    list.add(new JSONObject(payload instanceof MetaData ? ((MetaData) payload).toJson() : payload.toString()));
                } catch (JSONException e) {
                    // The parse error is wrapped in an unchecked exception, so events() can be
                    // used inside the BooleanSupplier lambdas passed to await().
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    public static void await(String what, BooleanSupplier condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time from the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round runs the main looper's pending tasks and then sleeps 20 ms, so that work
            // on other threads can move forward.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
