/*
 * Serves a set of remote config values from a ConfigServer, runs the permission-stage
 * initialisation and checks both the config request and how ConfigManager reads the values. The
 * wait needs both the init finished and a request seen, since either can come first. The request's
 * common parameters are compared with what GuidManager and CommInfoManager build in the same run.
 */
package com.lanvenex.cast.config.remote;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvenex.cast.base.network.httpdns.DnsConfig;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.initializer.InitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ConfigServer;
import stubserver.StubHttp;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void configIsFetchedWithCommonParamsAndReadByKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Values are JSON text: box_ap_name a quoted string, cast_use_https a boolean, dns_config
        // an object; unasked_name is a key outside the requested names.
        ConfigServer server = new ConfigServer()
                .put("box_ap_name", "\"LivingRoomBox_\"")
                .put("cast_use_https", "false")
                .put("dns_config", "{\"enable\":false,\"serverListTtl\":60000}")
                .put("unasked_name", "1");
        AtomicBoolean ready = new AtomicBoolean();
        InitManager.getInstance().initPermission(app);
        // ready is set by the InitManager listener when the init's work ends.
        InitManager.getInstance().addListener(() -> ready.set(true));
        waitFor(() -> ready.get() && !server.requests.isEmpty());

        StubHttp.Exchange request = server.requests.get(0);
        assertEquals(GuidManager.getInstance().getGuid(), request.params.get("guid"));
        assertEquals(CommInfoManager.getInstance().buildQueryString(false), request.params.get("Q-UA"));
        assertEquals("cast", request.params.get("licence"));
        // cfg_names joins the requested keys with +; comparing them as sets ignores order, and
        // unasked_name is not among them.
        assertEquals(new HashSet<>(Arrays.asList("dns_config", "cast_hippy_module_config", "box_ap_name",
                "cast_use_lower_devlev", "cast_use_https")),
                new HashSet<>(Arrays.asList(request.params.get("cfg_names").split("\\+"))));

        // The quoted JSON string is read back without its quotes.
        assertEquals("LivingRoomBox_", ConfigManager.getInstance().get(ConfigKeys.BOX_AP_NAME));
        assertEquals(Boolean.FALSE, ConfigManager.getInstance().get(ConfigKeys.USE_HTTPS));
        // dns_config is parsed into a DnsConfig, taking serverListTtl 60000 from the served
        // object.
        assertEquals(60000, ((DnsConfig) ConfigManager.getInstance().get(ConfigKeys.DNS_CONFIG)).serverListTtl);
        // not held by the server: the default from the app's assets stays
        assertEquals(Boolean.FALSE, ConfigManager.getInstance().get(ConfigKeys.USE_LOWER_DEVLEV));
    }
}
