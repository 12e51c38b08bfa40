/*
 * Shared helpers that the business tests call in a set order. They shape the phone's state
 * (network, Wi-Fi, a stored account), start the app with startApp, open the home page with
 * startHome, then drive the page with callPage and read what it was sent with events. All waiting
 * goes through waitFor, which drains the main looper between real sleeps so that both looper tasks
 * and worker threads make progress. The module manager that startHome returns is the handle the
 * later calls need, because it records the page's events and takes native calls.
 */
package com.lanvenex.cast.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.account.storage.AccountStorage;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.HippyRootView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.GuidServer;

/** Test support for the business tests: the phone's state, the app's start, waiting. */
public final class AppHarness {
    /**
     * No instances: every member is static.
     */
    private AppHarness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with short real sleeps, until the condition holds (20 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is set once, before the first check, so a condition that already holds
        // returns without draining the looper at all.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that becomes true on the
            // last pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static void wifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network: type TYPE_WIFI, subtype 0, available, state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone joined the Wi-Fi ssid, whose gateway is the given IPv4 address. */
    public static void wifi(String ssid, String gateway) {
        // The active network is set first, so code that reads connectivity agrees with the Wi-Fi
        // details set below.
        wifiConnected();
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // A gateway without four dot-separated numeric parts throws here.
        String[] parts = gateway.split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(parts[i]);
        }
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /**
     * The session is derived from the id, so "u1" gets "session-u1" and tests can predict it; the
     * login type is always qq.
     */
    public static AccountInfo account(String vuserid) {
        AccountInfo account = new AccountInfo();
        account.setVuserid(vuserid);
        account.setVusession("session-" + vuserid);
        account.setKtLogin("qq");
        return account;
    }

    /** An account stored by an earlier run: the app starts signed in. */
    public static void storedAccount(String vuserid) {
        AccountStorage storage = new AccountStorage();
        storage.init(app());
        // The account is written before startApp, so the start finds it.
        storage.saveAccount(account(vuserid));
    }

    /**
     * The start after consent, with the GUID service answering as at every start: the permission
     * group, then the post initializer, waited for (it stores the phone's Bluetooth name last).
     */
    public static void startApp() throws InterruptedException {
        // The GUID server is only constructed and not kept.
        new GuidServer();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The wait below compares this name with saved_bt_name, so a name is needed; a name
        // already set, such as one a test put there, is kept.
        if (adapter.getName() == null) {
            adapter.setName("Phone");
        }
        InitManager.getInstance().initPermission(app());
        // The start counts as done once saved_bt_name equals the adapter's current name; if the
        // two already match, this returns at once.
        waitFor("the post initializer",
                () -> adapter.getName().equals(PreferenceUtils.getString("saved_bt_name", "")));
    }

    /** Launches HomeActivity and returns its engine's module manager (it records the events sent to the page). */
    public static HippyModuleManager startHome() throws InterruptedException {
        Intent intent = new Intent(app(), HomeActivity.class).putExtra("hippy_module", "home");
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // A one-element array lets the lambda hand back the view it found, since a lambda can only
        // capture effectively final locals.
        HippyRootView[] root = new HippyRootView[1];
        // Each pass searches again from the window's decor view, because the root view appears
        // only once the page has loaded.
        waitFor("the home page", () -> (root[0] = find(home.getWindow().getDecorView())) != null);
        return ((HippyInstanceContext) root[0].getContext()).getEngineContext().getModuleManager();
    }

    /** The events sent to the page under this name, their payloads as JSON, oldest first. */
    public static List<JSONObject> events(HippyModuleManager page, String name) {
        List<JSONObject> events = new ArrayList<>();
        for (HippyModuleManager.JsCall call : page.getJsCalls()) {
            // Only receiveNativeEvent calls count: args[0] is the event name and args[1] the
            // payload, and a payload that is not a JSON object throws IllegalStateException.
            if (call.method.equals("receiveNativeEvent") && name.equals(call.args[0])) {
                try {
                    events.add(new JSONObject(String.valueOf(call.args[1])));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return events;
    }

    /**
     * Calls a JS API as the page does (KTCastModule.call) and returns the answer: a MetaData's JSON
     * or the answer map's JSON.
     */
    public static JSONObject callPage(HippyModuleManager page, String module, String function, JSONObject params)
            throws Exception {
        // One JSON string carries module, function and params, e.g.
        // {"module":"NetworkSetting","function":"startNetworkSetting","params":{...}}.
        String call = new JSONObject().put("module", module).put("function", function).put("params", params).toString();
        Promise promise = page.callNativeMethod("KTCastModule", "call", call);
        // The promise's value is read only after isSettled is true.
        waitFor(module + "." + function, promise::isSettled);
        Object value = promise.getValue();
        // A null value, or a value that is neither MetaData nor JSON object text, makes this
        // throw.
        return new JSONObject(value instanceof MetaData ? ((MetaData) value).toJson() : value.toString());
    }

    /**
     * Depth-first, with children in index order: the first HippyRootView found is returned, and
     * null means none is attached yet.
     */
    private static HippyRootView find(View view) {
        if (view instanceof HippyRootView) {
            return (HippyRootView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HippyRootView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
