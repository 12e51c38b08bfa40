/*
 * Shows an upgrade prompt for an UpgradeItem passed in the launch intent and starts installation
 * through a bound upgrade service. onCreate reads the item and the type, finishes early when no
 * item came in, fills the dialog, and then binds UpgradeService. onDestroy unbinds only when that
 * path was taken. The upgrade type drives the title text, whether cancel is offered, whether back
 * and search are swallowed, and whether install runs or only shows a tip. The dialog window is
 * hidden whenever the activity loses window focus.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.upgrade.IUpgradeService;
import com.lanvenex.cast.framework.core.upgrade.UpgradeService;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class UpgradeActivity extends Activity {
    private static final String TAG = "UpgradeUpgradeActivity";
    /**
     * Read by onUpgradeInstall. Nothing in this class assigns it; the field is package-visible,
     * and the connection below is built with this activity.
     */
    IUpgradeService upgradeService;
    private UpgradeItem upgradeItem;
    // 1: 可选升级, 2: 强制升级, 3: 后台下载升级
    private int upgradeType;
    private ServiceConnection serviceConnection = new UpgradeServiceConnection(this);

    @BindView(R.id.upgrade_window)
    View mUpgradeWindow;

    @BindView(R.id.upgrade_title)
    TextView mUpgradeTitle;

    @BindView(R.id.upgrade_sub_title)
    TextView mUpgradeSubTitle;

    @BindView(R.id.upgrade_msg_scrollview)
    ScrollView mUpgradeMsgScrollView;

    @BindView(R.id.upgrade_message_layout)
    LinearLayout mUpgradeMessageLayout;

    @BindView(R.id.upgrade_install_btn)
    Button mUpgradeInstallBtn;

    @BindView(R.id.upgrade_cancel_btn)
    Button mUpgradeCancelBtn;

    /**
     * Reads the item and the type from the extras. A missing item finishes the activity, and a
     * missing type reads as 0, which matches none of the three types.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                upgradeItem = data.getParcelable("upgrade_activity_item");
                upgradeType = data.getInt("upgrade_activity_type");
            }
        }

        if (upgradeItem == null) {
            PLog.error(TAG, "can not start UpgradeActivity without params");
            // finish() does not stop onCreate, which is why onCreate checks upgradeItem again
            // before using it.
            finish();
        }
    }

    private void populateUi() {
        if (upgradeType == 2) {
            mUpgradeTitle.setText(getString(R.string.forcu_upgrade_title));
        } else if (upgradeType == 1) {
            mUpgradeTitle.setText(getString(R.string.option_upgrade_title));
        } else if(upgradeType == 3) {
            mUpgradeTitle.setText(getString(R.string.download_background_upgrade_title));
        }

        // upgradeItem is non-null here because onCreate returns before this call when it is
        // missing.
        String title = getString(R.string.upgrade_current_version_prefix) + upgradeItem.getVersionName();
        mUpgradeSubTitle.setText(title);

        String updateMsg = upgradeItem.getVersionDesc();
        String[] msg = updateMsg.split("\n");
        if (msg.length > 0) {
            // More than five lines or more than 90 characters makes the scroll view focusable. For
            // example, three lines totalling 100 characters qualify by length, while five short
            // lines do not.
            if (msg.length > 5 || updateMsg.length() > 90) {
                mUpgradeMsgScrollView.setFocusable(true);
            } else {
                mUpgradeMsgScrollView.setFocusable(false);
            }
            for (String msgStr : msg) {
                // Each line gets its own inflated item layout with a 4dp bottom margin, and the
                // items are added in order to the message layout.
                LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.upgrade_message_item, null);
                TextView view = itemLayout.findViewById(R.id.upgrade_msg_item);
                view.setText(msgStr);
                view.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    lp.bottomMargin = AutoSizeUtils.dp2px(this, 4);
                }
                mUpgradeMessageLayout.addView(itemLayout);
            }
        }

        // A forced upgrade hides cancel and gives install a 40dp bottom margin. Every other type
        // resets that margin to 0 and shows cancel.
        if (upgradeType == 2) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUpgradeInstallBtn.getLayoutParams();
            if (lp != null) {
                lp.bottomMargin = AutoSizeUtils.dp2px(this, 40);
            }
            mUpgradeCancelBtn.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUpgradeInstallBtn.getLayoutParams();
            if (lp != null) {
                lp.bottomMargin = 0;
            }
            mUpgradeCancelBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);
        ButterKnife.bind(this);
        parseIntent();
        if (upgradeItem == null) {
            return;
        }
        populateUi();
        // Install needs the service, so a failed bind closes the activity.
        if (!bindUpgradeService()) {
            PLog.error(TAG, "bind upgrade service failed and force finish");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the service is bound only after a non-null item, so unbinding is
        // skipped otherwise.
        if (upgradeItem != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽强制升级时的搜索键和返回键
        if (upgradeType == 2 &&
                (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @OnClick(R.id.upgrade_dismiss_setting_btn)
    void onUpgradeDismiss() {
        PLog.info(TAG, "onUpgradeDismiss");
        finish();
    }

    @OnClick(R.id.upgrade_cancel_btn)
    void onUpgradeCancel() {
        PLog.info(TAG, "onUpgradeCancel");
        finish();
    }

    @OnClick(R.id.upgrade_install_btn)
    void onUpgradeInstall() {
        // Background-download upgrades only show a toast here and never call the service.
        if(upgradeType == 3){
            Toast.makeText(UpgradeActivity.this,getString(R.string.manual_upgrade_tip),Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            upgradeService.startUpgradeInstall();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUpgradeWindow != null) {
            // The dialog is shown only while this window has focus, and it goes GONE when focus
            // moves away.
            mUpgradeWindow.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }

    private boolean bindUpgradeService() {
        try {
            // Builds an explicit intent naming this package and UpgradeService; BIND_AUTO_CREATE
            // starts the service if it is not running. Returns false when bindService refuses or
            // throws.
            Intent intent = new Intent();
            intent.setPackage(this.getPackageName());
            intent.setClass(this, UpgradeService.class);
            return bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PLog.error(TAG, "bindUpgradeService Exception = " + e);
        }
        return false;
    }
}
