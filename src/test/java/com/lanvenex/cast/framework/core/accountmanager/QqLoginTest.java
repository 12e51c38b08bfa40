/*
 * Drives a QQ login from the login screen to its three results. The home page is started and QQ's
 * answer is preset, then the QQ button is clicked with the agreement box ticked. Once the login
 * screen finishes, the test checks the request the report host received. It then checks the
 * account that a freshly initialised AccountStorage reads back, and the onLogin event delivered to
 * the home page.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.activity.LoginBaseActivity;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.account.storage.AccountStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoginServer;
import stubserver.StubHttp;

@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own server and its
     * own issued accounts.
     */
    private final LoginServer server = new LoginServer();

    @Test
    public void qqLoginFromTheLoginScreenIsReportedSavedAndSentToThePage() throws Exception {
        HomeActivity home = CoreTestRun.startHome();
        // Preset before the click so the answer is ready when the QQ button asks for it; the
        // openid and token given here come back in the report params and the server account below.
        CoreTestRun.answerQqLogin("QQ0PENID1", "qq-token-1");

        LoginBaseActivity login = Robolectric.buildActivity(LoginBaseActivity.class,
                new Intent(LoginBaseActivity.ACTION_LOGIN)).setup().get();
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(R.id.btn_qqlogin).performClick();
        // The login screen finishing marks the end of the login; the wait is bounded at 10000 ms.
        waitFor(login::isFinishing, 10000);

        // Only the first request to the report host is examined.
        StubHttp.Exchange report = server.reportHost.requests.get(0);
        assertEquals("qq", report.params.get("tv_login"));
        assertEquals("1000000001", report.params.get("appid"));
        assertEquals("qq-token-1", report.params.get("access_token"));
        LoginServer.Account account = server.account("qq", "QQ0PENID1");

        // A new AccountStorage initialised from the application can only return what was
        // persisted, so matching the server's account shows the login was written to storage and
        // not just held in memory.
        AccountStorage restarted = new AccountStorage();
        restarted.init(RuntimeEnvironment.getApplication());
        AccountInfo saved = restarted.getAccount();
        assertEquals(account.vuserid, saved.getVuserid());
        assertEquals(account.vusession, saved.getVusession());
        assertEquals(account.accessToken, saved.getAccessToken());
        // a plain JSON answer whose nickname holds parentheses is not read as JSONP
        assertEquals(LoginServer.nick(account), saved.getKtNickname());

        // The event text must carry both the onLogin event and the vuserid the server issued.
        String events = CoreTestRun.pageEvents(home);
        assertTrue(events, events.contains("AccountEvent {\"event\":\"onLogin\",\"account\":"));
        assertTrue(events, events.contains("\"vuserid\":\"" + account.vuserid + "\""));
    }
}
