/*
 * Runs one ordered scenario. The app starts with no active network, four tracked events and then
 * an uncaught exception pile up in SqliteEventStore while the StatServer receives nothing. Once
 * Wi-Fi is reported, the store empties and the server holds all five. The test reads the server's
 * events(1) as page views (checking pi) and events(3) as errors (checking em and tn), and expects
 * two events under type 2.
 */
package com.tencent.odk.event.storage;

import static com.tencent.odk.StatTestSupport.await;
import static com.tencent.odk.StatTestSupport.report;
import static com.tencent.odk.StatTestSupport.setNetwork;
import static com.tencent.odk.StatTestSupport.vid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanvenex.cast.activity.WebActivity;
import com.tencent.odk.StatTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StatServer;

/**
 * Offline, what the app tracks is kept in the SDK's event store: a custom event, the page view of
 * a screen the user saw, the session's end when the app went to the background, and an uncaught
 * exception. Back online they reach the report server stand-in and, once it acknowledged them,
 * leave the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredEventsTest {
    private final StatServer server = new StatServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineEventsAreStoredThenSentAndDeleted() throws Exception {
        // A null type name leaves no active network, and the type argument is then ignored.
        setNetwork(app, ConnectivityManager.TYPE_WIFI, null);
        StatTestSupport.startApp(app);
        report("offline");

        // setup drives create, start and resume; pause, stop and destroy then send the app to the
        // background, which yields the page view and the session end counted below.
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class,
                new Intent("about:blank")).setup();
        screen.pause().stop().destroy();
        // The session's start, the custom event, the page view and the session's end (the app
        // went to the background, which flushes the cache to the store while offline).
        SqliteEventStore store = SqliteEventStore.getInstance(app);
        // Waiting for exactly 4 with == means an extra stored event also ends in a time-out rather
        // than passing.
        await(() -> store.getStoredEventCount() == 4 ? Boolean.TRUE : null);

        // The thread's name lets the stored error's tn be checked; its exception goes to the
        // process's default uncaught-exception handler.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "player");
        crashing.start();
        crashing.join();
        await(() -> store.getStoredEventCount() == 5 ? Boolean.TRUE : null);
        assertTrue(server.events.isEmpty());

        setNetwork(app, ConnectivityManager.TYPE_WIFI, "WIFI");
        // A count of 0 means every stored event was sent and deleted, so the server assertions
        // below run only after that has happened.
        await(() -> store.getStoredEventCount() == 0 ? Boolean.TRUE : null);
        assertEquals(5, server.events.size());
        assertTrue(server.events.stream().anyMatch(e -> "offline".equals(vid(e))));
        assertEquals(2, server.events(2).size());
        List<JSONObject> pages = server.events(1);
        assertEquals(1, pages.size());
        assertEquals(WebActivity.class.getName(), pages.get(0).getString("pi"));
        List<JSONObject> errors = server.events(3);
        assertEquals(1, errors.size());
        assertEquals("boom", errors.get(0).getString("em"));
        assertEquals("player", errors.get(0).getString("tn"));
    }
}
