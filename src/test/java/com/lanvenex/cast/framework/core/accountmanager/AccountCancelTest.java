/*
 * Logs in once, has the LoginServer mark the account pending cancellation, then logs in again from
 * the login screen to see the app send the user to the cancel screen. Pressing the cancel screen's
 * button must return to login and clear the pending state on the server. Each screen is opened
 * from the intent the previous step started, taken from the application's started-activity queue.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.LoginBaseActivity;
import com.lanvenex.cast.framework.core.CoreTestRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class AccountCancelTest {

    private final LoginServer server = new LoginServer();

    @Test
    public void aLoginToAnAccountPendingCancellationOffersToRepealIt() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestRun.startServices();
        CoreTestRun.loginQq("QQ0PENID5");
        // The cancellation is requested after the first login, so only the second login meets it.
        server.requestCancellation("qq", "QQ0PENID5");

        LoginBaseActivity login = Robolectric.buildActivity(LoginBaseActivity.class,
                new Intent(LoginBaseActivity.ACTION_LOGIN)).setup().get();
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        // The agreement box is ticked first, so this click goes on to the login.
        login.findViewById(R.id.btn_qqlogin).performClick();
        // Polls the application's started activities, up to 10 s, for the screen the login opened.
        Intent cancelScreen = waitFor(() -> shadowOf(app).getNextStartedActivity(), 10000);
        assertEquals(LoginBaseActivity.ACTION_ACCOUNT_CANCEL, cancelScreen.getAction());

        LoginBaseActivity cancel = Robolectric.buildActivity(LoginBaseActivity.class, cancelScreen).setup().get();
        // On the cancel screen this button repeals the pending cancellation and leads back to
        // login.
        cancel.findViewById(R.id.btn_cancel).performClick();
        Intent loginAgain = waitFor(() -> shadowOf(app).getNextStartedActivity(), 10000);
        assertEquals(LoginBaseActivity.ACTION_LOGIN, loginAgain.getAction());
        assertFalse(server.account("qq", "QQ0PENID5").cancelPending);
    }
}
