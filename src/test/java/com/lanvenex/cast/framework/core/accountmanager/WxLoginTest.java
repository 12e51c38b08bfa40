/*
 * Drives a WeChat login whose answer arrives through the app's entry screen. The WeChat SDK's auth
 * answer is preset and the WeChat button is clicked. The activity start that the answer produces
 * is then taken from Robolectric and built as WXEntryActivity, which carries the code back to the
 * login screen. After the login screen finishes, the AccountManager must hold the session the
 * server issued for that code, with login type "wx".
 */
package com.lanvenex.cast.framework.core.accountmanager;

import static com.lanvenex.cast.framework.core.CoreTestRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanvenex.cast.R;
import com.lanvenex.cast.activity.LoginBaseActivity;
import com.lanvenex.cast.framework.core.CoreTestRun;
import com.lanvenex.cast.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {

    private final LoginServer server = new LoginServer();

    @Test
    public void weChatLoginReturnsThroughTheEntryScreenAndIsSaved() {
        CoreTestRun.startServices();
        // The answer copies the request's state back unchanged and returns a fixed code; the
        // server keys the resulting account by that code, as "wx_wx-code-1".
        WXAPIFactory.setAuthAnswer(request -> {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "wx-code-1";
            resp.state = request.state;
            return resp;
        });

        LoginBaseActivity login = Robolectric.buildActivity(LoginBaseActivity.class,
                new Intent(LoginBaseActivity.ACTION_LOGIN)).setup().get();
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(R.id.btn_wxlogin).performClick();
        // the WeChat app answers by opening the app's entry screen
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

        waitFor(login::isFinishing, 10000);
        // The account the server issued for the code the preset answer returned.
        LoginServer.Account account = server.account("wx", "wx_wx-code-1");
        assertEquals(account.vusession, AccountManager.getInstance().getVuSession());
        assertEquals("wx", AccountManager.getInstance().getLoginType());
    }
}
