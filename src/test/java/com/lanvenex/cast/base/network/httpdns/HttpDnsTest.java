/*
 * Takes the HTTP-DNS resolver from off to on, using a stub HTTP-DNS server, a stub config server
 * and the stub cast server. After the permission group has finished, a lookup gives null and the
 * server is not asked. Once dns_config is served and refreshed, lookups go to the server, unknown
 * and blocked hosts go to the system, and a repeated host is answered from the cache. Last, a TV
 * list request through the cast server's queue, which was built before HTTP-DNS existed, must add
 * exactly one server query for an API host.
 */
package com.lanvenex.cast.base.network.httpdns;

import static com.lanvenex.cast.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvenex.cast.config.remote.ConfigManager;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.cast.transport.TransportProxy;
import com.lanvenex.projection.wan.https.GlobalManagerProxy;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.IResponseCallback;
import com.lanvenex.projection.wan.https.body.response.TvListRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.dns.DnsResolver;
import app.dns.DnsResolverHolder;
import app.request.RespErrorData;
import stubserver.CastServer;
import stubserver.ConfigServer;
import stubserver.HttpDnsServer;

/**
 * The HTTP-DNS resolver the app hands to its volley side: off on Android 9+ until the remote
 * dns_config turns it on; then a host is asked of the HTTP-DNS server (its address from the
 * system property), and one the server does not know, or a blocked one, goes to the system; the
 * app's request queues ask it at each lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    @Test
    public void hostIsResolvedThroughServerAndFallsBackToSystem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String net = System.getProperty("stub.net");
        // At first the server knows only media.cast.example; every other host is unknown to it.
        HttpDnsServer dns = new HttpDnsServer().put("media.cast.example", Collections.singletonList(net + ".14"));
        // the run points the app at it (pom.xml: -Dcom.lanvenex.cast.httpdns.server)
        assertEquals(dns.address, System.getProperty(HttpDnsConfig.SERVER_IP_PROPERTY));
        ConfigServer config = new ConfigServer();
        // the start's transport part builds the cast server's queue before HTTP-DNS is set up
        TransportProxy.getInstance(app);
        GlobalManagerProxy.getRequestQueue();
        AtomicBoolean ready = new AtomicBoolean();
        InitManager.getInstance().initPermission(app);
        InitManager.getInstance().addListener(() -> ready.set(true));
        waitFor(ready::get);

        DnsResolver resolver = DnsResolverHolder.getResolver();
        // While HTTP-DNS is off, the lookup gives null and the server sees nothing: dns.queries
        // stays empty.
        assertNull(resolver.lookup("media.cast.example"));
        assertEquals(0, dns.queries.size());

        // This turns the resolver on and blocks every host ending in .mediahub.example;
        // logs.mediahub.example below matches that suffix.
        config.put("dns_config", "{\"enable\":true,\"blockedSuffixes\":[\".mediahub.example\"]}");
        // The refresh has to take effect before the next line, since the lookups follow with no
        // wait.
        ConfigManager.getInstance().refresh(app);
        assertEquals(Collections.singletonList(net + ".14"), addresses(resolver.lookup("media.cast.example")));
        // not in the server's table: the hosts file answers
        assertEquals(Collections.singletonList(net + ".1"), addresses(resolver.lookup("api.cast.example")));
        // Both the known host and the unknown host were asked, in lookup order, so the system
        // answers only after the server had none.
        assertEquals(Arrays.asList("media.cast.example", "api.cast.example"), dns.queries);
        // blocked suffix: not asked; a known host again: from the cache
        assertEquals(Collections.singletonList(net + ".2"), addresses(resolver.lookup("logs.mediahub.example")));
        assertEquals(Collections.singletonList(net + ".14"), addresses(resolver.lookup("media.cast.example")));
        // Still two queries: neither the blocked host nor the repeated host reached the server.
        assertEquals(2, dns.queries.size());

        // that queue asks it too, now that dns_config has turned it on
        for (String host : CastServer.API_HOSTS) {
            // Each API host is mapped to the address the system already gives it, so the request
            // works whichever path answers, and only the query count tells the paths apart.
            dns.put(host, Collections.singletonList(InetAddress.getByName(host).getHostAddress()));
        }
        CastServer.get();
        AtomicReference<TvListRes> list = new AtomicReference<>();
        HttpsHelper.sendTvListRequest("{\"tags\":[]}", new IResponseCallback<TvListRes>() {
            @Override
            public void onFailure(RespErrorData error) {
            }

            @Override
            public void onSuccess(TvListRes response, boolean fromCache) {
                list.set(response);
            }
        });
        // onFailure leaves list null, so a failed request shows up as a waitFor timeout.
        waitFor(() -> list.get() != null);
        assertEquals(3, dns.queries.size());
        // Index 2 is the third query, the one this request caused.
        assertTrue(Arrays.asList(CastServer.API_HOSTS).contains(dns.queries.get(2)));
    }

    /**
     * Turns the addresses into dotted text so the lists compare by value in assertEquals; an empty
     * list gives an empty list, and a null one throws.
     */
    private static List<String> addresses(List<InetAddress> list) {
        String[] text = new String[list.size()];
        for (int i = 0; i < text.length; i++) {
            text[i] = list.get(i).getHostAddress();
        }
        return Arrays.asList(text);
    }
}
