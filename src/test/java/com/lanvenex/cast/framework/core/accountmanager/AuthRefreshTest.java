/*
 * Logs in, then moves the main looper's clock so the timed token refresh runs against the
 * LoginServer twice: once within the token lifetime and once after it. The first must replace the
 * saved session and access token with the server's new ones. The second must leave the user logged
 * in but not fully logged in, with the expired status written to storage.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.framework.core.account.storage.AccountStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class AuthRefreshTest {

    private final LoginServer server = new LoginServer();

    @Test
    public void timedRefreshRenewsTheTokensAndMarksAnExpiredLoginExpired() {
        CoreTestRun.startServices();
        CoreTestRun.loginQq("QQ0PENID3");
        LoginServer.Account account = server.account("qq", "QQ0PENID3");
        // Copied now, so it can be told apart from the session the refresh brings.
        String firstSession = account.vusession;

        // the refresh timer fires within the token's lifetime: new tokens are saved
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000000));
        // The session changes first; the wait below for no running calls makes sure the refresh's
        // callback has also finished.
        waitFor(() -> !firstSession.equals(AccountManager.getInstance().getVuSession()), 10000);
        // the refresh's callback ends by timing the next refresh
        waitFor(() -> NetworkEngine.getInstance().getClient().dispatcher().runningCallsCount() == 0, 10000);
        // account is the server's live entry, so its fields now hold the refreshed tokens.
        assertEquals(account.vusession, AccountManager.getInstance().getVuSession());
        assertEquals(account.accessToken, AccountManager.getInstance().getAccessToken());

        // the next one comes after the server's lifetime of the tokens: the account is expired
        server.advanceClock(LoginServer.TOKEN_LIFETIME_MS + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000000));
        waitFor(() -> !AccountManager.getInstance().isFullyLoggedIn(), 10000);
        // An expired account is still logged in, not logged out.
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // A new AccountStorage reading the same application shows the expired status was
        // persisted, not just held in memory.
        AccountStorage restarted = new AccountStorage();
        restarted.init(RuntimeEnvironment.getApplication());
        assertTrue(restarted.getAccount().isExpiredStatus());
        // The refresh requests did reach the server's refresh host.
        assertFalse(server.refreshHost.requests.isEmpty());
    }
}
