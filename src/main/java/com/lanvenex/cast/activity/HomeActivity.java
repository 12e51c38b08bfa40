/*
 * Start screen built on the Hippy base activity. On creation it applies the immersion bar and asks
 * once for the missing Bluetooth, location and phone-state permissions. After the engine
 * initializes it enables login and refreshes third-party auth, and once the bundle loads it starts
 * the upgrade check. It also releases Glide image memory when the system asks the app to trim.
 */
package com.lanvenex.cast.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.hippy.BaseHippyActivity;
import com.lanvenex.cast.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseHippyActivity {

    private static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Keeps only the permissions that are currently denied, in input order. The result is never
     * null; when all are granted it is an empty array.
     */
    private String[] filterMissingPermissions(Context context, String... requestedPermissions) {
        List<String> result = new ArrayList<>();
        for (String permission : requestedPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                PLog.info("HomeActivity", "lacked permission:" + permission);
                result.add(permission);
            } else {
                PLog.info("HomeActivity", "gained permission" + permission);
            }
        }
        return result.toArray(new String[0]);
    }

    @Override
    protected void onBundleLoaded() {
        UpgradeManager.getInstance().startUpgradeCheck();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        requestMissingPermissions();

    }

    private void requestMissingPermissions() {
        String[] missings = filterMissingPermissions(this, PERMISSIONS);
        // Once the preference is true the request is skipped for good, even if permissions are
        // still missing. The filter above still runs and logs every permission.
        if (PreferenceUtils.getBoolean("checked_permission", false)) {
            PLog.info("HomeActivity", "is checked permission one time, don't need request again");
        } else if (missings != null && missings.length > 0) {
            // Request code 100 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, missings, 100);
        } else {
            PLog.info("HomeActivity", "all permissions granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                      String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches only log. With an empty results array allPermissionsGranted returns true.
        if (requestCode == 100 && allPermissionsGranted(grantResults)) {
            PLog.info("HomeActivity", "onRequestPermissionsResult all permissions granted");
        } else {
            PLog.info("HomeActivity", "onRequestPermissionsResult force exit");
        }
        // Set whatever the outcome, so the system dialog is shown at most once per install unless
        // the preference is cleared.
        PreferenceUtils.putBoolean("checked_permission", true);
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        PLog.info("HomeActivity", "onTrimMemory:" + level);
        super.onTrimMemory(level);
        // At level 60 and above the Glide memory cache is cleared completely. Glide's own trim
        // handling then runs for every level.
        if (level >= 60) {
            Glide.get((Context) this).clearMemory();
        }
        //  图片资源内存优化
        Glide.get((Context) this).onTrimMemory(level);
    }

    @Override
    public void onEngineInitialized(boolean success) {
        // Login is enabled and auth refreshed whether or not initialization succeeded.
        super.onEngineInitialized(success);

        AccountManager.getInstance().setLoginPageEnabled(true);
        AccountManager.getInstance().refreshThirdPartyAuth();
    }
}
