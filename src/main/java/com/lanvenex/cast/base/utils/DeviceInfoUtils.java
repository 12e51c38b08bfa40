/*
 * Reads device facts from Android system services and sysfs, caching several of them in static
 * fields for the life of the process. Screen size comes from loadDisplayMetrics, which
 * getScreenWidth and getScreenHeight call lazily while their cached value is zero or less.
 * Available memory and the CPU core count are likewise computed once and then reused. The memory
 * report and the device serial are read fresh on each call.
 */
package com.lanvenex.cast.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class DeviceInfoUtils {
    /**
     * -1 means not yet read. Once set, that first reading is returned on every later call, even as
     * free memory changes.
     */
    private static long cachedAvailMem = -1;

    private static double screenInches;

    private static int screenHeight;
    private static int screenWidth;
    private static float density;
    private static int densityDpi;
    private static float xDpi;
    private static float yDpi;

    public static String getAndroidId(Context context) {
        // Reads the android_id key through Settings.System with the given context's content
        // resolver.
        return android.provider.Settings.System.getString(context.getContentResolver(), "android_id");
    }

    public static String getMemoryStat(Context context) {
        // Builds a one-line report of free memory, total memory and the low-memory flag. Without
        // an ActivityManager, the MemoryInfo keeps its default zero and false values.
        final StringBuilder builder = new StringBuilder();
        builder.append("### mem stat \n");

        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        try {
            builder.append("free: ").append(Formatter.formatFileSize(context, memoryInfo.availMem));
            builder.append(",total: ").append(Formatter.formatFileSize(context, memoryInfo.totalMem));
            builder.append(",isLow: ").append(memoryInfo.lowMemory);
        } catch (Exception e) {
            builder.append("can not stat: " + e.getMessage());
        }
        return builder.toString();
    }

    /**
     * 屏幕高,单位px
     */
    public static int getScreenHeight(Context context) {
        // Zero means the metrics are not loaded. If no WindowManager is available, the value stays
        // zero and the load is tried again on the next call.
        if (screenHeight <= 0) {
            loadDisplayMetrics(context);
        }
        return screenHeight;
    }

    /**
     * 屏幕宽,单位px
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth <= 0) {
            loadDisplayMetrics(context);
        }
        return screenWidth;
    }

    public static long getAvailMemory(Context context) {
        if (cachedAvailMem == -1) {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            cachedAvailMem = memoryInfo.availMem;
        }
        return cachedAvailMem;
    }

    private static void loadDisplayMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();

            //px
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            density = displayMetrics.density;
            densityDpi = displayMetrics.densityDpi;
            xDpi = displayMetrics.xdpi;
            yDpi = displayMetrics.ydpi;

            //inches
            double diagonalPixels = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // The diagonal in inches is the pixel diagonal divided by densityDpi: 1080x1920 at 480
            // dpi gives about 2203 px, so about 4.59 inches.
            screenInches = diagonalPixels / displayMetrics.densityDpi;
        }
    }

    private static int cpuCores;
    public static String getDeviceSerial() {
        // Below Android O, Build.SERIAL is returned directly. From O on, Build.getSerial is tried,
        // and Build.SERIAL is the fallback when it throws, for instance without the permission it
        // requires.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Build.SERIAL;
        } else {
            try {
                return Build.getSerial();
            } catch (Exception e) {
                Logger.logError("HwInfoUtils", "getDeviceSN failed with exception " + e);
            }
            // 返回字段
            return Build.SERIAL;
        }
    }

    // 返回core个数
    public static int getCpuCoreCount() {
        // Counts the entries of /sys/devices/system/cpu that CpuDirFilter accepts. An empty or
        // unreadable listing, or any exception, gives 1. Either way the value becomes non-zero, so
        // it is computed only once.
        if (cpuCores == 0) {
            try {
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(new CpuDirFilter());
                if (files != null && files.length > 0) {
                    // 把子文件的长度作为CPU的数量
                    cpuCores = files.length;
                } else {
                    cpuCores = 1;
                }
            } catch (Exception e) {
                Logger.logError("HwInfoUtils", "getNumCores failed with exception " + e);
                cpuCores = 1;
            }
        }
        return cpuCores;
    }
}
