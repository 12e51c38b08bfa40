/*
 * After the permission group completes, this launches HomeActivity on the home module and waits
 * for its page view. The engine's recorded JS calls then serve as the record of events sent to the
 * page. The test removes the active network, then broadcasts a connectivity change and a Bluetooth
 * switch-off. It expects the next two calls, in that order, to come from the WAN device manager
 * and from BluetoothHelper.
 */
package com.lanvenex.cast.base.network.status;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Both objects that set the network-change listener (the WAN DeviceManager at transport start,
 * BluetoothHelper after the permission group) hear the changes, seen in the events the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void changesReachBluetoothHelperAndDeviceManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean ready = new AtomicBoolean();
        InitManager.getInstance().initPermission(app);
        InitManager.getInstance().addListener(() -> ready.set(true));
        waitFor(ready::get);
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("hippy_module", "home")).setup().get();
        FrameLayout container = home.findViewById(R.id.hippy_container);
        // The page's view becomes the container's only child once it has loaded; its context is
        // the HippyInstanceContext that leads to the module manager.
        waitFor(() -> container.getChildCount() == 1);
        List<HippyModuleManager.JsCall> calls = ((HippyInstanceContext) container.getChildAt(0).getContext())
                .getEngineContext().getModuleManager().getJsCalls();
        // Counting the calls made so far means the checks look only at calls caused by the
        // broadcasts, whatever the start sent.
        int before = calls.size();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast reports the phone as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Later extra calls are tolerated; only the two right after the earlier count are checked.
        waitFor(() -> calls.size() >= before + 2);
        // the WAN device manager heard the loss (its list cleared), BluetoothHelper the switch-off
        assertEquals("[DeviceSearchEvent, {\"event\":\"onDeviceFound\",\"params\":{\"devices\":[]}}]",
                Arrays.toString(calls.get(before).args));
        assertEquals("[BlueToothEvent, {\"enable\":false}]", Arrays.toString(calls.get(before + 1).args));
    }
}
