/*
 * Checks that a GUID reply the server gives for a blocked android_id is not stored: once the
 * single request has been answered, the stored record and the manager's GUID must both still be
 * empty.
 */
package com.lanvenex.cast.framework.core.guid;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.CoreTestRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GuidServer;

@RunWith(RobolectricTestRunner.class)
public class GuidRefusedTest {

    private final GuidServer server = new GuidServer();

    @Test
    public void aReplyWithoutAGuidIsNotStored() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), "android_id", "b1c2d3e4");
        server.block("b1c2d3e4");

        CoreTestRun.startServices();
        waitFor(() -> server.host.requests.size() == 1, 10000);
        // The request count reaches one before the reply is handled, so the test also waits until
        // the client's dispatcher has no running calls; otherwise the empty checks could pass
        // before the reply is processed.
        waitFor(() -> NetworkEngine.getInstance().getClient().dispatcher().runningCallsCount() == 0, 10000);

        assertEquals("", PreferenceUtils.getString("guid_info", ""));
        assertEquals("", GuidManager.getInstance().getGuid());
    }
}
