/*
 * Brand checks from android.os.Build. Each method is true when the upper-cased MODEL contains the
 * brand name or the upper-cased MANUFACTURER equals it exactly.
 */
package com.lanvenex.cast.base.utils;

import android.os.Build;

public class DeviceBrandUtils {
    public static boolean isHuawei() {
        return (Build.MODEL != null && Build.MODEL.toUpperCase().contains("HUAWEI")) || Build.MANUFACTURER.toUpperCase().compareTo("HUAWEI") == 0;
    }


    public static boolean isLg() {
        // The model test is a substring match, so a model named xlg-100 matches after
        // upper-casing, while MANUFACTURER must be exactly LG in any letter case.
        return (Build.MODEL != null && Build.MODEL.toUpperCase().contains("LG")) || Build.MANUFACTURER.toUpperCase().compareTo("LG") == 0;
    }

    public static boolean isMeizu() {
        return (Build.MODEL != null && Build.MODEL.toUpperCase().contains("MEIZU")) || Build.MANUFACTURER.toUpperCase().compareTo("MEIZU") == 0;
    }

    public static boolean isOppo() {
        return (Build.MODEL != null && Build.MODEL.toUpperCase().contains("OPPO")) || Build.MANUFACTURER.toUpperCase().compareTo("OPPO") == 0;
    }

    public static boolean isVivo() {
        return (Build.MODEL != null && Build.MODEL.toUpperCase().contains("VIVO")) || Build.MANUFACTURER.toUpperCase().compareTo("VIVO") == 0;
    }

    public static boolean isXiaomi() {
        return (Build.MODEL != null && Build.MODEL.toUpperCase().contains("XIAOMI")) || Build.MANUFACTURER.toUpperCase().compareTo("XIAOMI") == 0;
    }


}
