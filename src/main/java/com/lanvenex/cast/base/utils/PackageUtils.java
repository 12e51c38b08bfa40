/*
 * Static helpers that ask the package manager, activity manager and app-ops service about the
 * running app, plus a dotted version comparison and a main-thread check. Most lookups catch their
 * exceptions and return a default instead: 0 for the version code, an empty version name, the
 * package name as the process name, or false. isFirstStart chains getAppVersionCode with
 * PreferenceUtils and caches its answer in a static field, so only its first call in a process
 * reads or writes preferences. isMainProcess and isUpgradeProcess both build on
 * getCurrentProcessName.
 */
package com.lanvenex.cast.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Android app related utils.
 */
public class PackageUtils {

    /**
     * Cached isFirstStart answer: -1 means not yet computed, 0 means this version had not started
     * before, and 1 means it had.
     */
    private static int startedFlag = -1;

    public static boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false for a null context, an empty name, or a package the package manager cannot
     * find, which surfaces as NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Get the app version code
     */
    public static int getAppVersionCode(Context context) {
        // Stays 0 if the lookup throws; every exception type is caught and logged under the same
        // message.
        int versionCode = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            Logger.logError("PackageUtils", "NullPointerException: " + e);
        }
        return versionCode;
    }

    /**
     * Get current process name.
     *
     * @param context Context
     * @return String
     */
    public static String getCurrentProcessName(Context context) {
        // This is the result when no running process matches this pid or the lookup throws, so
        // isMainProcess reports true in those cases.
        String processName = context.getPackageName();

        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null && processes.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo rpi : processes) {
                        if (rpi.pid == pid) {
                            processName = rpi.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * The flag is keyed by version code, so the first start after each version change reports true
     * again. The value read before 1 is written is what gets cached. For example, version 42 with
     * no stored key reads 0, stores started_flag_42 = 1, and keeps returning true until the
     * process restarts.
     */
    public static boolean isFirstStart(Context context) {
        if (startedFlag != -1) {
            return startedFlag == 0;
        }

        int appVersionCode = getAppVersionCode(context);
        startedFlag = PreferenceUtils.getInt("started_flag_" + appVersionCode, 0);
        if (startedFlag == 0) {
            PreferenceUtils.putInt("started_flag_" + appVersionCode, 1);
        }
        return startedFlag == 0;
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getCurrentProcessName(context), context.getPackageName());
    }

    public static boolean isUpgradeProcess(Context context) {
        return TextUtils.equals(getCurrentProcessName(context), context.getPackageName() + ":upgrade");
    }

    /**
     * Returns true only when both signature arrays are present and hold the same distinct
     * signatures. They are compared as sets, so order and duplicates do not matter. A null
     * packageInfo, a null array or a failed lookup gives false.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static boolean verifyApkSignature(Context context, PackageInfo packageInfo) {
        if (packageInfo == null) {
            return false;
        }
        try {
            PackageInfo appPkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null && appPkgInfo.signatures != null) {
                HashSet<Signature> set1 = new HashSet<>();
                Collections.addAll(set1, packageInfo.signatures);

                HashSet<Signature> set2 = new HashSet<>();
                Collections.addAll(set2, appPkgInfo.signatures);
                if (set1.equals(set2)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logError("PackageUtils", "verifyApkSignature  Exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * Get the app version name
     * @param context Context
     */
    public static String getAppVersionName(Context context) {
        // Returns the empty string if the lookup throws; otherwise the package's versionName is
        // returned as it is.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            Logger.logError("PackageUtils", "getAppVersion RuntimeException: " + e);
        }

        return versionName;
    }


    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Compare app version.
     *
     * @return >0  v1 > v2, =0 v1 = v2, <0  v1 < v2
     */
    public static int compareVersion(String v1, String v2) {
        // Both strings must be non-null, and every dot-separated part must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (v1.equals(v2)) {
            return 0;
        }

        String[] version1Array = v1.split("\\.");
        String[] version2Array = v2.split("\\.");

        int diff = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int i = 0;
        // Compares the parts pairwise until one differs; i ends at minLen when all shared parts
        // match. Example: '1.10' against '1.9' gives 10 - 9 = 1, so the result is 1.
        for (i = 0; i < minLen; i++) {
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }

        // The shared parts are equal, so the longer version is larger only if one of its trailing
        // parts is above zero: '1.2' against '1.2.0' returns 0, and '1.2' against '1.2.1' returns
        // -1.
        if (diff == 0) {
            for (int j = i; j < version1Array.length; j++) {
                if (Integer.parseInt(version1Array[j]) > 0) {
                    return 1;
                }
            }
            for (int j = i; j < version2Array.length; j++) {
                if (Integer.parseInt(version2Array[j]) > 0) {
                    return -1;
                }
            }
            return 0;
        }

        return diff > 0 ? 1 : -1;
    }

    /**
     * Returns true only when the resolved mode is MODE_IGNORED; below KITKAT the mode stays
     * MODE_DEFAULT and the result is false.
     */
    public static boolean isOpIgnored(Context context, int op, String permission)  {
        int mode = AppOpsManager.MODE_DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            final Class klass = object.getClass();
            try {
                // checkOp is called by reflection with the op code, the calling uid from Binder
                // and this package name. If that fails on M or later, noteOpNoThrow, which takes
                // the permission name and the app's own uid, supplies the mode instead; on earlier
                // versions the mode stays MODE_DEFAULT.
                final Method method = klass.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                mode = (Integer) method.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mode = androidx.core.app.AppOpsManagerCompat.noteOpNoThrow(context, permission, context.getApplicationInfo().uid, context.getPackageName());

                }
            }
        }
        return mode == AppOpsManager.MODE_IGNORED;
    }
}
