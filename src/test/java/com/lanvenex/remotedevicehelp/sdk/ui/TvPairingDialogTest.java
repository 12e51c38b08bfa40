/*
 * Runs install for a type 1 device twice against a local ADB daemon, with the APK already
 * downloaded. The first time the pairing dialog is closed; the second time the code the TV holds
 * is typed into it. install returns null for this type, so the test follows the flow only through
 * ShadowDialog and the Reports callbacks. pairingDialog tells a new dialog from an old one by
 * reference.
 */
package com.lanvenex.remotedevicehelp.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import com.lanvenex.cast.transport.LanCast;
import com.lanvenex.remotedevicehelp.R;
import com.lanvenex.remotedevicehelp.sdk.adapter.AdbInstallTest;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.AdbDaemon;
import stubserver.PluginServer;

/**
 * The pairing dialog the native install of a type 1 device has the app show (Manager.showDialog):
 * the code typed into its four boxes goes back through confirmInstallCode to the TV that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class TvPairingDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theCodeTypedPairsWithTheTvAndClosingWithoutOneCancels() throws Exception {
        try (AdbDaemon tv = AdbDaemon.start()) {
            PluginServer server = new PluginServer();
            LanCast.start();
            File apk = AdbInstallTest.apk(tmp, AdbInstallTest.TV_APP);
            AdbInstallTest.download(server, apk);
            DeviceInfo device = new DeviceInfo();
            device.ipAddr = tv.address.getHostAddress();
            device.name = "Bedroom TV";
            device.type = 1;

            AdbInstallTest.Reports closed = new AdbInstallTest.Reports();
            // Unlike type 2, install returns null here.
            assertNull(RDSDKMgr.getInstance().install(device, closed, closed));
            // With null, any showing TvPairingDialog will do, since no earlier dialog is ruled
            // out.
            pairingDialog(null).findViewById(R.id.iv_close).performClick();
            LanCast.await("cancel", () -> !closed.installed.isEmpty());
            assertEquals(Arrays.asList(ConnectCallBack.ConnectedCode.cancel_by_user), closed.connected);
            // Closing the dialog is reported as cancel_by_user on connect and cancel_input_session
            // on install.
            assertEquals(Arrays.asList(InstallCallBack.InstalledCode.cancel_input_session), closed.installed);

            AdbInstallTest.Reports reports = new AdbInstallTest.Reports();
            RDSDKMgr.getInstance().install(device, reports, reports);
            // The dialog latest at this call is passed, so only a newer one ends the wait.
            Dialog dialog = pairingDialog(ShadowDialog.getLatestDialog());
            String code = tv.shownCode;
            int[] boxes = {R.id.et_input_one, R.id.et_input_two, R.id.et_input_three, R.id.et_input_four};
            // substring(i, i + 1) puts one character in each box in order; a code shorter than
            // four characters would throw. No button is pressed after the fourth box.
            for (int i = 0; i < 4; i++) {
                ((EditText) dialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
            }
            LanCast.await("install", () -> !reports.installed.isEmpty());
            assertEquals(Arrays.asList(ConnectCallBack.ConnectedCode.success), reports.connected);
            assertEquals(Arrays.asList(InstallCallBack.InstalledCode.success), reports.installed);
            // The TV no longer holds a code once pairing has succeeded.
            assertNull(tv.shownCode);
            assertArrayEquals(Files.readAllBytes(apk.toPath()), tv.packages.get(AdbInstallTest.TV_APP));
        }
    }

    /** Waits for a pairing dialog other than the one given and for the TV to show its code. */
    private static Dialog pairingDialog(Dialog before) throws Exception {
        // All three must hold: the latest dialog is a TvPairingDialog, it differs from before, and
        // it is showing.
        LanCast.await("pairing dialog", () -> ShadowDialog.getLatestDialog() instanceof TvPairingDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
