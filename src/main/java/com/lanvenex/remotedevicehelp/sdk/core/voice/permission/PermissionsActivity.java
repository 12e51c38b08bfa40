/*
 * Checks a set of runtime permissions and, if any is missing, hosts the system request for them
 * and then a dialog that points to the app's settings page. Callers go through the static
 * startActivityForResult. It launches the activity only when a permission is missing and passes
 * the list as an intent extra, and onCreate refuses to run without that extra. onResume and
 * onRequestPermissionsResult share the isRequireCheck flag: a denial clears it so the resume that
 * follows the system dialog skips re-requesting, and the next resume checks again. Both outcomes
 * set a result code and finish after a short delay.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.lanvenex.remotedevicehelp.R;

import java.util.Arrays;

public class PermissionsActivity extends Activity {
    private static final String TAG = "PermissionsActivity";

    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String EXTRA_PERMISSIONS = "com.lanvenex.aiagent.permission.extra_permission"; // 权限参数
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    private PermissionsChecker mChecker; // 权限检测器
    /**
     * True means the next onResume checks and, if needed, requests permissions; false makes that
     * onResume skip the check once and then sets the flag back to true.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测

    public static final int PERMISSIONS_GRANTED = 0; // 权限授予
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private void allPermissionsGranted() {
        Log.i(TAG, "allPermissionsGranted");
        setResult(PERMISSIONS_GRANTED);
        postFinish();
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    /**
     * An empty array counts as all granted, since the loop only fails on an explicit denial.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void postFinish() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 320);
    }

    private void requestPermissions(String... permissions) {
        if (permissions == null) {
            return;
        }

        Log.i(TAG, "requestPermissions: " + Arrays.toString(permissions));
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void showMissingPermissionDialog() {
        Log.i(TAG, "showMissingPermissionDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("缺少权限无法正常运行，是否继续授予应用权限？");

        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing exit is the only path that sets PERMISSIONS_DENIED.
                setResult(PERMISSIONS_DENIED);
                postFinish();
            }
        });

        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog closes and the activity stays open; when the user comes back from
                // settings, onResume runs with isRequireCheck already reset to true and checks the
                // permissions again.
                startAppSettings();
            }
        });

        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick exit or
        // continue.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 缺少权限时启动权限页面, 权限齐全时返回true
     */
    public static boolean startActivityForResult(Context context, int requestCode, String... permissions) {
        // A null or empty list, or one holding only empty names, is treated as nothing missing, so
        // the method returns true without launching anything.
        boolean lacksPermissions = new PermissionsChecker(context).lacksPermissions(permissions);
        Log.i(TAG, "startActivityForResult result: " + lacksPermissions);
        if (lacksPermissions) {
            Intent intent = new Intent(context, PermissionsActivity.class);
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_PERMISSIONS, permissions);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 启动当前应用设置页面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            Log.e(TAG, "can't find intent,return");
            finish();
            return;
        }

        boolean hasExtra = false;
        // hasExtra can throw if the extras cannot be unpacked; any exception is swallowed and
        // treated as no extra, so the activity finishes.
        try {
            hasExtra = getIntent().hasExtra(EXTRA_PERMISSIONS);
        } catch (Exception e) {

        }
        if (hasExtra) {
            setContentView(R.layout.activity_permissions);
            isRequireCheck = true; // 默认需要权限检测

        } else { // 缺少权限参数,无法运行
            Log.e(TAG, "PermissionsActivity需要使用静态startActivityForResult方法启动!");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode
                + " permissions: " + Arrays.toString(permissions)
                + " grantResults: " + Arrays.toString(grantResults)
                + " hasAllp: " + hasAllPermissionsGranted(grantResults));
        // A request code other than PERMISSION_REQUEST_CODE also falls into the denial branch.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted(); // 全部权限都已获取
        } else {
            // Cleared because onResume runs right after the system permission dialog closes;
            // without this it would request again at once and loop instead of showing the dialog.
            isRequireCheck = false;
            showMissingPermissionDialog(); // 显示缺失权限提示
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (mChecker == null) {
                mChecker = new PermissionsChecker(PermissionsActivity.this);
            }
            // getPermissions may return null, which lacksPermissions treats as nothing missing, so
            // success is reported; when even one of several permissions is missing, the whole list
            // is requested again, granted ones included.
            if (mChecker.lacksPermissions(permissions)) {
                requestPermissions(permissions); // 请求权限
            } else {
                allPermissionsGranted(); // 全部权限都已获取
            }
        } else { // 返回结果
            isRequireCheck = true;
        }
    }

}
