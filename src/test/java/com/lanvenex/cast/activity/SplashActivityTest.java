package com.lanvenex.cast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lanvenex.cast.R;
import com.lanvenex.cast.Waits;
import com.lanvenex.cast.base.network.httpdns.HttpDnsConfig;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.initializer.InitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The first start, from the manifest's launcher to the privacy dialog and on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the activity the manifest names as launcher, as the system starts the app. */
    public static Activity launch() throws Exception {
        // Agreeing starts the permission group: its HTTP-DNS server is pointed at this machine.
        System.setProperty(HttpDnsConfig.SERVER_IP_PROPERTY, System.getProperty("stub.net") + ".53");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void firstStartAsksForConsent() throws Exception {
        // Cancel leaves the app and stores nothing.
        Activity refused = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionCancel).performClick();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(PreferenceUtils.getBoolean("permission_dialog_shown", false));

        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.permissionMessage);
        assertTrue(message.getText().toString().startsWith(splash.getString(R.string.permission_msg)));

        // The policy link opens the web screen with the policy page.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://cdn.example/web/cast/html/privacyPolicy.html", web.getAction());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(web.getAction(), shadowOf(page.mWebView).getLastLoadedUrl());

        // OK does nothing until the box is ticked.
        dialog.findViewById(R.id.permissionOk).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(PreferenceUtils.getBoolean("permission_dialog_shown", false));

        dialog.findViewById(R.id.checkbox_agree).performClick();
        dialog.findViewById(R.id.permissionOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceUtils.getBoolean("permission_dialog_shown", false));

        // The 1 s fallback moves home while the group's main-thread tasks wait (the config it reads
        // is loaded on a worker); the group's end, which moves home in PermissionGroupTest, then
        // starts nothing more.
        AtomicBoolean groupEnded = new AtomicBoolean();
        InitManager.getInstance().addListener(() -> groupEnded.set(true));
        long end = System.currentTimeMillis() + 10000;
        while (CommInfoManager.getInstance().getEntryModule().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(groupEnded.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("hippy_module"));
        assertTrue(splash.isFinishing());
        Waits.waitFor(groupEnded::get);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the main looper, with short real pauses for the worker threads, until a start. */
    public static Intent awaitStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started within " + timeoutMillis + " ms");
    }
}
