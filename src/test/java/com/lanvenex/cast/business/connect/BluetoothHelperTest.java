/*
 * Before the start, the adapter gets a tagged name and a saved real name, as a set-up that was cut
 * off would leave them. The test then checks that the start puts the saved name back. With the
 * home page open, a Bluetooth switch-off broadcast must reach the page as a BlueToothEvent whose
 * payload reports enable false.
 */
package com.lanvenex.cast.business.connect;

import static com.lanvenex.cast.business.AppHarness.app;
import static com.lanvenex.cast.business.AppHarness.events;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.startHome;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    @Test
    public void aTaggedNameLeftOverIsRestoredAtStartAndStateChangesReachThePage() throws Exception {
        // a set-up that was cut off left the phone's name tagged
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.setName("PI@d1c6d6absecret");
        PreferenceUtils.putString("saved_bt_name", "My Phone");

        // startApp waits until saved_bt_name equals the adapter's name, so here it returns only
        // after the name is restored.
        startApp();
        assertEquals("My Phone", adapter.getName());

        HippyModuleManager page = startHome();
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor("BlueToothEvent", () -> !events(page, "BlueToothEvent").isEmpty());
        assertEquals("{\"enable\":false}", events(page, "BlueToothEvent").get(0).toString());
    }
}
