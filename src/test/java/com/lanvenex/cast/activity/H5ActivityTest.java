/*
 * Checks that once a QQ login has been made against the stub login server, opening H5Activity on a
 * page leaves that account's user id, session and openid in the system cookie store for that page.
 * The services must be started before the login. The expected values are read back from the
 * server, so they are the ones it issued.
 */
package com.lanvenex.cast.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanvenex.cast.framework.core.CoreTestRun;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private final LoginServer server = new LoginServer();

    @Test
    public void theAccountCookiesAreSetForThePage() {
        CoreTestRun.startServices();
        CoreTestRun.loginQq("QQ0PENID4");
        LoginServer.Account account = server.account("qq", "QQ0PENID4");

        String page = "https://h5.cast.example/app/feedback.html";
        // The Intent(String) constructor puts the page address in the action, which is how the
        // activity is handed its URL.
        Robolectric.buildActivity(H5Activity.class, new Intent(page)).setup();

        String cookies = CookieManager.getInstance().getCookie(page);
        assertTrue(cookies, cookies.contains("vuserid=" + account.vuserid));
        assertTrue(cookies, cookies.contains("vqq_vusession=" + account.vusession));
        assertTrue(cookies, cookies.contains("vqq_openid=QQ0PENID4"));
    }
}
