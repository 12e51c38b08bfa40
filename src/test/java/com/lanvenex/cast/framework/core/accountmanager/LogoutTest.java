/*
 * Logs in, builds a second AccountManager from storage as another process of the app would hold
 * it, then logs out from the logout screen and checks that both managers and the QQ token are
 * cleared. becomeProcess runs after the second manager has loaded and checked its login, and
 * before the logout. The logout screen must also close itself.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.LoginBaseActivity;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.framework.core.social.QqOpenApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final LoginServer server = new LoginServer();

    @Test
    public void logoutFromTheLogoutScreenClearsTheAccountInEveryProcess() throws Exception {
        CoreTestRun.startServices();
        CoreTestRun.loginQq("QQ0PENID2");
        // another process of the app (":upgrade") keeps its own AccountManager, loaded from the db
        Constructor<AccountManager> create = AccountManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        AccountManager upgradeProcess = create.newInstance();
        // init comes after loginQq, so there is a stored login for it to load.
        upgradeProcess.init(RuntimeEnvironment.getApplication());
        assertTrue(upgradeProcess.isFullyLoggedIn());
        // Renames this process in ActivityManager's process list to the app's package plus
        // :upgrade.
        CoreTestRun.becomeProcess("com.lanvenex.cast:upgrade");

        LoginBaseActivity logout = Robolectric.buildActivity(LoginBaseActivity.class,
                new Intent(LoginBaseActivity.ACTION_LOGOUT)).setup().get();
        logout.findViewById(R.id.btn_logout).performClick();

        // The other manager is polled, up to 5 s, since its clearing comes asynchronously; the
        // main manager is then checked directly.
        waitFor(() -> !upgradeProcess.isLoggedIn(), 5000);
        assertTrue(!AccountManager.getInstance().isLoggedIn());
        assertTrue(logout.isFinishing());
        // The QQ token's openid is cleared as well.
        assertNull(QqOpenApi.getInstance().getTencent().getQQToken().getOpenId());
    }
}
