/*
 * Starts the app with no TV key stored, asks TvTicketTool for one and checks that it is fetched in
 * the background from the HistoryServer. getTvsKey answers at once with an empty string, and the
 * static tvsKey field is then polled until the fetch fills it.
 */
package com.lanvenex.cast.business.ticket;

import static com.lanvenex.cast.business.AppHarness.app;
import static com.lanvenex.cast.business.AppHarness.startApp;
import static com.lanvenex.cast.business.AppHarness.waitFor;
import static com.lanvenex.cast.business.AppHarness.wifiConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HistoryServer;

@RunWith(RobolectricTestRunner.class)
public class TvTicketToolTest {

    @Test
    public void aMissingKeyIsFetchedWithTheServersTimeAndDecoded() throws Exception {
        HistoryServer server = HistoryServer.start();
        wifiConnected();
        startApp();

        assertEquals("", TvTicketTool.getTvsKey(app()));

        waitFor("the TV key", () -> !TvTicketTool.tvsKey.isEmpty());
        // The key must be one the server actually issued.
        assertTrue(server.isIssued(TvTicketTool.tvsKey));
        // the first ticket had no server time and was refused; the retry carried the server's time
        assertEquals(2, server.http.requests.stream().filter(r -> r.path.endsWith("/get_tvskey")).count());
        // retryCount is back at 0 after the refused first request and its retry.
        assertEquals(0, TvTicketTool.retryCount);
    }
}
