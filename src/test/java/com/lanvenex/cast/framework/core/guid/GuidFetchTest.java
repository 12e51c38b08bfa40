/*
 * Follows one GUID from its first fetch through sharing and reuse. A second GuidManager, made
 * through its private constructor, plays the upgrade process and is initialised before services
 * start, so it has no GUID yet. After services start, the test waits for the server to issue a
 * GUID and for the singleton and the stored record to hold it. It then switches the process name
 * to see the GUID shared. Finally it clears the singleton and reruns the GUID initializer, which
 * must use the stored record without a second request.
 */
package com.lanvenex.cast.framework.core.guid;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.provider.Settings;

import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.initializer.modules.GuidInitializers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import stubserver.GuidServer;

@RunWith(RobolectricTestRunner.class)
public class GuidFetchTest {

    private final GuidServer server = new GuidServer();

    @Test
    public void firstStartFetchesAndStoresTheGuidSharesItAndTheNextStartReadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server keys issued GUIDs by this android_id, which is how guidOf finds the one for
        // this device.
        Settings.System.putString(app.getContentResolver(), "android_id", "a0d1e2f3");
        // the ":upgrade" process of the app, up before the GUID arrives: it has its own GuidManager
        GuidManager upgradeProcess = newGuidManager();
        upgradeProcess.init(app, null, "CAST", "PHONE", 10001,
                new GuidConfig.Builder().setRequestStrategy(GuidConfig.RequestStrategy.SELF).build());

        CoreTestRun.startServices();
        // Here waitFor yields the supplier's result, the GUID once the server has issued one.
        String guid = waitFor(() -> server.guidOf("a0d1e2f3"), 10000);
        waitFor(() -> guid.equals(GuidManager.getInstance().getGuid()), 10000);
        // the reply's thread sets the GUID before it writes the record to storage
        waitFor(() -> PreferenceUtils.getString("guid_info", "").startsWith(guid + "|"), 10000);
        // Exactly one request so far; the same count is checked again after the restart.
        assertEquals(1, server.host.requests.size());

        // the main process shares it a few seconds later
        CoreTestRun.becomeProcess("com.lanvenex.cast:upgrade");
        waitFor(() -> guid.equals(upgradeProcess.getGuid()), 10000);
        assertEquals(GuidManager.getInstance().getSecret(), upgradeProcess.getSecret());

        // the next start reads it from storage and asks the server nothing
        CoreTestRun.becomeProcess("com.lanvenex.cast");
        // Clearing the static "instance" field makes getInstance build a new manager, as a fresh
        // process start would; this depends on the field keeping that name.
        Field instance = GuidManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        new GuidInitializers.GuidInitializer().run(app);
        assertEquals(guid, GuidManager.getInstance().getGuid());
        // requestGuid must return false and the request count must stay at one, so the stored GUID
        // alone served this start.
        assertFalse(GuidManager.getInstance().requestGuid(app, null));
        assertEquals(1, server.host.requests.size());
    }

    /**
     * Made through the private constructor so the test can hold a manager separate from the
     * singleton.
     */
    static GuidManager newGuidManager() throws ReflectiveOperationException {
        Constructor<GuidManager> create = GuidManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        return create.newInstance();
    }
}
