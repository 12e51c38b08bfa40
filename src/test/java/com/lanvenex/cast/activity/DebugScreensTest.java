/*
 * Robolectric tests that open debug screens directly and check what their buttons do outside the
 * screen. The four effects checked are a cast message at a stub TV, rows in the history database,
 * a login round trip against a stub login server, and the Bluetooth name. Shared helpers start the
 * app's services and perform taps followed by a looper pass.
 */
package com.lanvenex.cast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvenex.cast.R;
import com.lanvenex.cast.business.record.db.HistoryDbManager;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.cast.transport.LanCast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.LoginServer;
import stubserver.TvDevice;

/** The debug screens, each opened by an explicit intent, and one button each at its subsystem. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void castButtonPlaysTheVideoOnTheConnectedTv() throws Exception {
        // try-with-resources closes the stub TV when the test ends, whether it passes or fails.
        try (TvDevice tv = TvDevice.start("Living room")) {
            LanCast phone = LanCast.start();
            // The phone connects before the screen is built, so the tap below runs with a TV
            // already connected.
            phone.connect(tv);
            TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

            click(screen, R.id.test_projection_video);

            // The cast travels over background threads, so the test waits until the TV has logged
            // at least one cast_play message.
            LanCast.await("cast_play at the TV", () -> !tv.received("cast_play").isEmpty());
            // Only the first cast_play is checked. Its body.videoInfo must carry the video ids the
            // button sends.
            JSONObject video = tv.received("cast_play").get(0).getJSONObject("body").getJSONObject("videoInfo");
            assertEquals("l0029fi58lh", video.getString("vid"));
            assertEquals("79npj83isb0ylvq", video.getString("cid"));
        }
    }

    @Test
    public void historyButtonsAddAndDeleteRecordsInTheLocalStore() throws Exception {
        // Started first so the screen runs against initialized services, as it does in the app.
        startServices();
        TestHistoryActivity screen = Robolectric.buildActivity(TestHistoryActivity.class).setup().get();

        click(screen, R.id.add_record_1);
        click(screen, R.id.add_record_2);
        // Two adds followed by one delete should leave only the second record, identified by its
        // v_vid.
        click(screen, R.id.del_record_1);

        List<VideoInfo> stored = new HistoryDbManager().getRecords();
        assertEquals(1, stored.size());
        assertEquals("d00302wlfz2", stored.get(0).v_vid);
        // get_record writes the stored records to history_log, and the text is checked for the
        // same v_vid.
        click(screen, R.id.get_record);
        String log = ((TextView) screen.findViewById(R.id.history_log)).getText().toString();
        assertTrue(log, log.contains("v_vid='d00302wlfz2'"));
    }

    @Test
    public void loginScreenShowsTheAccountAfterAQqLogin() throws Exception {
        // The stub login server exists before the login answer is primed and before the services
        // start.
        LoginServer server = new LoginServer();
        CoreTestRun.answerQqLogin("QQ0PENID1", "qq-token-1");
        startServices();
        ActivityController<TestLoginActivity> controller = Robolectric.buildActivity(TestLoginActivity.class).setup();
        TestLoginActivity screen = controller.get();

        click(screen, R.id.btn_login);
        // The tap starts the login screen for a result. Its intent is captured here so the test
        // can open that screen itself.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Pausing and stopping the caller mirrors it going into the background behind the login
        // screen.
        controller.pause().stop();
        // The login screen is built from the captured intent, and its agreement box is ticked
        // before the login tap.
        LoginBaseActivity login = Robolectric.buildActivity(LoginBaseActivity.class, request).setup().get();
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        click(login, R.id.btn_qqlogin);
        // The login screen finishes itself when done, so isFinishing marks completion.
        LanCast.await("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Delivering RESULT_OK and then restarting the caller lets it refresh its log with the new
        // account.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        controller.restart().start().resume();

        String log = ((TextView) screen.findViewById(R.id.logview)).getText().toString();
        LoginServer.Account account = server.account("qq", "QQ0PENID1");
        // The log must show the openid from the primed answer, plus the vuserid and vusession the
        // stub server issued for that account, in semicolon-delimited form.
        assertTrue(log, log.contains(";openid=QQ0PENID1;"));
        assertTrue(log, log.contains(";vuserid=" + account.vuserid + ";vusession=" + account.vusession + ";kt_login=qq;"));
    }

    @Test
    public void bluetoothButtonTurnsBluetoothOnThenNamesThePhoneWithTheWifi() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off and named My Phone, so the test can see both what the tap changes
        // and what it leaves alone.
        shadowOf(adapter).setEnabled(false);
        adapter.setName("My Phone");
        ActivityController<TestConnectionActivity> controller = Robolectric.buildActivity(TestConnectionActivity.class).setup();
        TestConnectionActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.test_ap_ssid)).setText("Home");
        ((EditText) screen.findViewById(R.id.test_ap_pwd)).setText("secret");

        click(screen, R.id.test_bt_connect);
        // The tap turns Bluetooth on but does not rename the adapter yet; the rename waits for the
        // state broadcast.
        assertTrue(adapter.isEnabled());
        assertEquals("My Phone", adapter.getName());

        // the system tells the app Bluetooth is on; the name carries a checksum of the SSID and the password
        bluetoothOn();
        // The new name is built from the SSID and password entered above.
        assertEquals("PI@486f6d65secret", adapter.getName());

        // once the screen is closed, Bluetooth coming on leaves the name alone
        controller.pause().stop().destroy();
        // With the screen destroyed, its receiver is gone, so the next broadcast leaves this name
        // as set.
        adapter.setName("My Phone");
        bluetoothOn();
        assertEquals("My Phone", adapter.getName());
    }

    private static void bluetoothOn() {
        // Sends the state change the system would send, then runs the looper so registered
        // receivers handle it before the next assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
    }

    /** The permission group, as the app runs it once the user has agreed. */
    private static void startServices() throws Exception {
        // An AtomicBoolean is used because the listener may be called from a thread other than the
        // test's.
        AtomicBoolean done = new AtomicBoolean();
        InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
        InitManager.getInstance().addListener(() -> done.set(true));
        // Blocks until the listener reports that the group is done.
        LanCast.await("the permission group", done::get);
    }

    /** A tap, and the frame after it (ButterKnife takes the next tap only then). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
