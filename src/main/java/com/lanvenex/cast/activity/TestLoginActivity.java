/*
 * Test screen for the account flow. The login and logout buttons both launch LoginBaseActivity for
 * a result, told apart by the intent action, and the result code is written into a scrolling log
 * view. Each time the screen resumes, the log is cleared, the avatar image is loaded with Glide
 * from the account's uin, and the current auth info is appended.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lanvenex.cast.R;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;

public class TestLoginActivity extends Activity {
    @BindView(R.id.logview)
    TextView mLogView;
    @BindView(R.id.head_image)
    ImageView mHeadPic;

    /**
     * The null checks skip logging when the view is not bound.
     */
    void clearLog() {
        if (mLogView != null) {
            mLogView.setText("");
        }
    }

    void appendLog(String log) {
        if (mLogView != null) {
            mLogView.append(log);
        }
    }

    @OnClick(R.id.btn_login)
    void login() {
        Intent intent = new Intent(this, LoginBaseActivity.class);
        intent.setAction("login");
        // Login and logout share request code 1000, so onActivityResult reports either outcome
        // with the same success or failure text.
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.btn_logout)
    void logout() {
        Intent intent = new Intent(this, LoginBaseActivity.class);
        intent.setAction("logout");
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            PLog.info("TestLoginActivity", "onLogin return");
            if (resultCode == Activity.RESULT_OK) {
                appendLog("登录成功");
            } else {
                appendLog("登录失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ButterKnife.bind(this);
        // Lets the log view scroll when appended text overflows its height.
        mLogView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearLog();
        Glide.with(this).asDrawable().load(AccountManager.getInstance().getUin()).into(mHeadPic);
        appendLog("\ngenerate cookie:" + AccountManager.getInstance().getAuthInfo());
    }
}
