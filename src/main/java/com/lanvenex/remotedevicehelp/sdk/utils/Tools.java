package com.lanvenex.remotedevicehelp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.DigestUtils;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.common.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers of the remote device SDK: casts, dp maths, files, preferences and app version.
 */
public class Tools {
    private static final String TAG = "Tools";
    private static final String PREF_NAME = "remote_device_help";

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }

    public static int dip2px(float dip, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Root folder of the SDK's files, ending in a separator.
     */
    public static String getFileRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Copies an asset to the SDK's root folder once and returns that file. When the asset is
     * missing the file is returned without content, so the caller may write its own there; null
     * only when there is no context or no folder.
     */
    public static File asset2File(String assetName, Context context) {
        if (context == null || TextUtils.isEmpty(assetName)) {
            return null;
        }
        File dir = new File(getFileRootPath(context));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, assetName);
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        try (InputStream in = context.getAssets().open(assetName);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            MyLog.log(MyLog.LogType.WARNING, TAG, "asset2File " + assetName + ": " + e.getMessage());
        }
        return file;
    }

    public static String getCPUFeature() {
        String[] abis = Build.SUPPORTED_ABIS;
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
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFileExist(String path) {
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
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        return md5.equalsIgnoreCase(DigestUtils.md5ByPath(path));
    }

    public static void unZipFolder(String zipFile, String outDir) throws Exception {
        AppFileUtils.unzipFile(zipFile, outDir);
    }
}
