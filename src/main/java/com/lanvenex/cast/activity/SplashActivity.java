/*
 * Splash screen that, on first launch, shows a non-cancelable consent dialog with a policy link
 * and, once the user agrees, starts permission setup and moves to the home screen. A stored
 * preference records agreement, so later launches skip the dialog and go straight to setup in
 * onCreate. The move home comes from whichever fires first: a delayed fallback task or the setup
 * group's finished callback, which cancels the fallback and posts it at once. The dialog is
 * dismissed in onPause and shown again in onResume until agreement is stored.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lanvenex.cast.R;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.cast.initializer.InitializeListener;

public class SplashActivity extends Activity implements InitializeListener {
    /**
     * Built once on first show and reused on each later resume.
     */
    private AlertDialog permissionDialog;
    private View permissionView;
    /**
     * One shared Runnable instance, so removeMainCallbacks can cancel the posted fallback; a new
     * lambda would not match it.
     */
    private Runnable enterHomeTask = () -> goHome();

    private void showPermissionDialog() {
        // Same key that onCreate reads; once true, this dialog never appears again, even on later
        // launches.
        if (PreferenceUtils.getBoolean("permission_dialog_shown", false)) {
            // 已显示过，跳过
            return;
        }
        // Guards against a second show if onResume runs while the dialog is already up.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        PLog.debug("SplashActivity", "showPermission");
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this).setCancelable(false).create();
            permissionView = LayoutInflater.from(this).inflate(R.layout.view_permission_dialog_dialog, null);
            CheckBox agreeCheckBox = permissionView.findViewById(R.id.checkbox_agree);
            TextView titleView = permissionView.findViewById(R.id.permissionMessage);
            Button okButton = permissionView.findViewById(R.id.permissionOk);
            Button cancelButton = permissionView.findViewById(R.id.permissionCancel);
            // The OK button's activated state mirrors the checkbox, and the click handler checks
            // it, so OK does nothing until the box is ticked.
            agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                okButton.setActivated(isChecked);
            });
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.permission_msg));
            SpannableString policy = new SpannableString("《隐私保护指引》");
            policy.setSpan(new PrivacyPolicySpan(this), 0, policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int policyColor = ContextCompat.getColor(this, R.color.white);
            policy.setSpan(new ForegroundColorSpan(policyColor), 0, policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(policy);
            titleView.setText(builder);
            // Lets spans in the text receive taps; the transparent highlight hides the colored
            // press background on the link.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setHighlightColor(Color.TRANSPARENT);
            // Agreement is stored before setup starts; the fallback is posted before the listener
            // is added, as in onCreate, but with a 1-second delay instead of 3.
            okButton.setOnClickListener(v -> {
                if (okButton.isActivated()) {
                    permissionDialog.dismiss();
                    PreferenceUtils.putBoolean("permission_dialog_shown", true);
                    InitManager.getInstance().initPermission(getApplication());
                    ThreadUtils.runOnMainThreadDelayed(enterHomeTask, 1000L);
                    InitManager.getInstance().addListener(SplashActivity.this);
                }
            });
            // Leaves without storing agreement, so the next launch asks again.
            cancelButton.setOnClickListener(v -> {
                finish();
            });
        }
        permissionDialog.show();
        // Content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        permissionDialog.setContentView(permissionView);
        Window window = permissionDialog.getWindow();
        if (window != null) {
            // 对话框尺寸调整
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            WindowManager.LayoutParams params = window.getAttributes();
            // Dialog width is 81.3% of the screen width, e.g. 1080 px gives (int) 878.04 = 878 px.
            params.width = (int) (size.x * 0.813);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        if (PreferenceUtils.getBoolean("permission_dialog_shown", false)) {
            InitManager.getInstance().initPermission(getApplication());
            ThreadUtils.runOnMainThreadDelayed(enterHomeTask, 3000L);
            // Registered after the fallback is posted, so a group that has already finished
            // replaces the fallback at once.
            InitManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onInitializeFinished() {
        PLog.info("SplashActivity", "onInitializeFinished, force go home");
        ThreadUtils.removeMainCallbacks(enterHomeTask);
        // The group may finish on a worker thread: the move home runs on the main thread.
        ThreadUtils.runOnMainThread(enterHomeTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only hides the dialog; onResume shows the same instance again if agreement is still not
        // stored.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPermissionDialog();
    }

    private void goHome() {
        // The fallback and the group's end may both come: only the first moves home.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Hands the entry module name from CommInfoManager to the home screen under the
        // "hippy_module" extra.
        intent.putExtra("hippy_module", CommInfoManager.getInstance().getEntryModule());
        startActivity(intent);
        // Marks this activity as finishing, which makes the second trigger return at the
        // isFinishing check.
        finish();
    }
}
