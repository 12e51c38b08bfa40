/*
 * Static helpers shared across the SDK, each independent of the others. Preference reads and
 * writes go to one private file named by PREF_NAME, and both return quietly when given a null
 * context. Version, digest and unzip calls pass straight through to the cast base utilities.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.DigestUtils;
import com.lanvenex.cast.base.utils.PackageUtils;

import java.io.File;

/**
 * Small helpers of the remote device SDK: casts, dp maths, files, preferences and app version.
 */
public class Tools {
    private static final String PREF_NAME = "remote_device_help";

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // uses the result, not here.
        return (T) obj;
    }

    public static int dip2px(float dip, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive input: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Root folder of the SDK's files, ending in a separator.
     */
    public static String getFileRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getCPUFeature() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first listed ABI is the device's preferred one; an empty string comes back when the
        // list is null or empty.
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static String readStrXml(Context context, String key) {
        return readStrXml(context, key, "");
    }

    public static String readStrXml(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context).getString(key, defValue);
    }

    public static void saveStrXml(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // apply() writes to disk in the background, so a crash right after may lose the value,
        // though reads in this process see it at once.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFileExist(String path) {
        // False for null, "" and directories, because isFile only accepts regular files.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static String getVerName(Context context) {
        return PackageUtils.getAppVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return PackageUtils.getAppVersionCode(context);
    }

    /**
     * True when the file's MD5 equals the given hex digest, in either letter case.
     */
    public static boolean checkFileMD5(String path, String md5) {
        // An empty or null expected digest never matches.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        // If md5ByPath gives null, equalsIgnoreCase returns false instead of throwing.
        return md5.equalsIgnoreCase(DigestUtils.md5ByPath(path));
    }

    public static void unZipFolder(String zipFile, String outDir) throws Exception {
        AppFileUtils.unzipFile(zipFile, outDir);
    }
}
