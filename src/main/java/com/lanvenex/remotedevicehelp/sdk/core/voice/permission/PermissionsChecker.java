/*
 * Answers whether any permission in a list is still denied to the app, checking each one through
 * the application context.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the given one, so a checker built from an
        // activity does not hold on to that activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合
     */
    public boolean lacksPermissions(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (lacksPermission(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private boolean lacksPermission(String permission) {
        // Null or empty names and a null context count as not missing.
        return mContext != null && !TextUtils.isEmpty(permission)
                && ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

}
