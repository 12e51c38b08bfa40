/*
 * Builds directory and file path strings for logs, crash data, upgrades and ids; only getTombDir
 * creates a directory, through Context.getDir. Most paths hang off getStorageRoot, which re-checks
 * external storage on every call, so the same method can return different roots over time.
 */
package com.lanvenex.cast.framework.core.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class StoragePaths {

    public static String getCrashLogDir(Context context) {
        // For example <storage root>/dailylog/crashlog.
        return getDailyLogRoot(context) +
                File.separator +
                "crashlog";
    }

    public static String getDailyLogNewDir(Context context) {
        return getDailyLogRoot(context) +
                File.separator +
                "dailylognew";
    }

    public static String getDailyLogDir(Context context) {
        return getDailyLogRoot(context);
    }

    /**
     * Prefers <external storage>/<package name> when the medium is mounted and writable, and
     * otherwise the app's internal files directory.
     */
    public static String getStorageRoot(Context context) {
        String status = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(status) && status.equals(Environment.MEDIA_MOUNTED)) {
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir.canWrite()) {
                return rootDir.getAbsolutePath() + File.separator + context.getPackageName();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getScreenCapDir(Context context) {
        return getDailyLogRoot(context) +
                File.separator +
                "screencap";
    }

    public static String getTombDir(Context context) {
        // getDir creates the app-private directory if needed, so this path exists after the call.
        return context.getDir("tomb", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getUpgradeDir(Context context) {
        // Falls back to the files directory when the cache directory is unavailable, giving
        // <dir>/upgrade.
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }

        return cacheDir.getAbsolutePath() + File.separator + "upgrade";
    }

    /**
     * 日志根目录：<存储根目录>/dailylog
     */
    private static String getDailyLogRoot(Context context) {
        return getStorageRoot(context) +
                File.separator +
                "dailylog";
    }

    public static String getGuidFilePath(Context context, String setoketName) {
        return getStorageRoot(context) +
                File.separator +
                "guid" +
                File.separator +
                "guid_" + setoketName;
    }

    public static String getXlogDir(Context context, String processName) {
        File filesdir = context.getFilesDir();
        if (filesdir == null || !filesdir.exists() || !filesdir.canRead() || !filesdir.canWrite()) {
            // An empty string, not null, signals that the files directory is missing or not both
            // readable and writable.
            return "";
        }
        String xlogdir = filesdir.getAbsolutePath() + File.separator + "xlog";
        if (!TextUtils.isEmpty(processName)) {
            // Colons become underscores; for example, process com.app:push gives
            // .../xlog/com.app_push.
            String suffix = processName.replaceAll(":", "_");
            xlogdir += File.separator + suffix;
        }
        return xlogdir;
    }

    public static String getNamedDailyLogDir(Context context, String processName) {
        String dailylogdir = getDailyLogNewDir(context);
        if (!TextUtils.isEmpty(processName)) {
            // Same colon rule as getXlogDir, applied under <storage root>/dailylog/dailylognew.
            String suffix = processName.replaceAll(":", "_");
            dailylogdir += File.separator + suffix;
        }
        return dailylogdir;
    }
}
